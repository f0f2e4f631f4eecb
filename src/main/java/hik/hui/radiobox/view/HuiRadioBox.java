/*
 * Arranges HuiRadioButton children as a choice list in one of three modes read from huiType: 0 is
 * single choice with check marks, 1 is multiple choice with check boxes, and 2 is single choice
 * laid out in rows of column bordered buttons. addView keeps only buttons, plus the rows and
 * divider lines this class creates and tags itself. Each button is configured through applyType
 * and registered so its taps reach onChildCheckedChanged. That method clears the other buttons,
 * updates checkedId and notifies the OnRadioBoxCheckedListener. Divider widths and mode 2 button
 * widths need the measured width, so they are set once in the first onLayout.
 */
package hik.hui.radiobox.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.hik.huicommon.ThemeManager;

import hik.hui.radiobox.R;
import hik.hui.radiobox.util.DimenUtils;

public class HuiRadioBox  extends LinearLayout  implements HuiRadioButton.OnChildCheckedChangeListener{

    private final String TAG = "HuiRadioBox-->";
    private Context context;
    /**列表模式（单选、复选、双列）**/
    private int type;
    /**分割线高**/
    private float dividerHeight;
    /**短分割线标记**/
    private String shortLineTag;
    /**最长分割线类型**/
    private String longLineTag;
    /**线性布局类型**/
    private String linearLayoutTag;
    /**背景颜色**/
    private int backgroundColor;
    /**分割线颜色**/
    private int dividerColor;
    /**双列模式每行的列数**/
    private int column;
    /**
     * Id of the currently chosen button, or -1 when none is chosen; it is kept only in modes 0 and
     * 2.
     */
    private int checkedId;
    private OnRadioBoxCheckedListener listener;
    /**
     * Optional icon resources from huiCheckedResId and huiUnCheckedResId; -1 means the attribute
     * was absent and the button keeps its own defaults.
     */
    private int checkedResId;
    private int uncheckedResId;


    public HuiRadioBox(Context context) {
        this(context,null);
    }

    public HuiRadioBox(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Counts how often the one-time layout setup has run; onLayout only acts while it is still 0.
     */
    int initialized;
    public HuiRadioBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dividerHeight = 0;
        shortLineTag = "shortLineTag";
        longLineTag = "longLineTag";
        linearLayoutTag = "linearlayoutTag";
        dividerColor = Color.parseColor(ThemeManager.getInstance().getColorConfig(this.context).getDividerColor());
        backgroundColor = Color.parseColor(ThemeManager.getInstance().getColorConfig(this.context).getBackgroundColor());
        checkedId = -1;//初始置为-1
        initialized = 0;
        this.context = context;

        // A huiType outside 0, 1 and 2 falls back to 0. Dividers are only configured for vertical
        // boxes in modes 0 and 1; everything else forces a height of 0, which later disables
        // addDividerLine and updateDividerLines.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.hui_radiobox);
        type = arr.getInteger(R.styleable.hui_radiobox_huiType,0);
        if(type!=0&&type!=1&&type!=2){
            type = 0;
        }
        if(getOrientation()==LinearLayout.VERTICAL&&(type==0||type==1)){
            dividerHeight = arr.getFloat(R.styleable.hui_radiobox_huiDividerHeight,0);
            if(dividerHeight<0){
                dividerHeight = 0;
            }
            dividerColor = arr.getColor(R.styleable.hui_radiobox_huiDivider,Color.parseColor(ThemeManager.getInstance().getColorConfig(this.context).getDividerColor()));
        } else {
            dividerHeight = 0;
        }
        // The column count only matters in mode 2; a missing, zero or negative value becomes 2.
        if(type==2){
            column = arr.getInteger(R.styleable.hui_radiobox_huiColumn,2);
            if(column<=0){
                column = 2;
            }
        } else {
            column = 2;
        }
        checkedResId = arr.getResourceId(R.styleable.hui_radiobox_huiCheckedResId,-1);
        uncheckedResId = arr.getResourceId(R.styleable.hui_radiobox_huiUnCheckedResId,-1);
        arr.recycle();
    }

    /**
     * Divider widths and button widths need getWidth, which is only known once layout has run, so
     * they are set here instead of in the constructor. The follow-up requestLayout starts another
     * pass to apply the new params; the initialized counter keeps that pass, and every later one,
     * from repeating the setup.
     */
    @SuppressLint({"DrawAllocation", "WrongCall"})
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        //分割线
        if(initialized==0) {//初始化只执行单次
            initialized++;
            if(getOrientation()==LinearLayout.VERTICAL) {
                if (dividerHeight > 0) {
                    updateDividerLines();
                    requestLayout();
                    invalidate();
                }
            }
            // Runs on the first pass for every mode; adjustButtonSizes returns straight away
            // unless the mode is 2.
            setBackgroundColor(backgroundColor);
            //双列时，调整控件尺寸
            adjustButtonSizes(getWidth());
        }
        Log.e(TAG,"HuiRadioBox onLayout");
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.e(TAG,"HuiRadioBox onMeasure");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 把子view加入到LinearLayout中
     *
     * @param child
     *            - 子view
     * @param index
     *            - 加入子view的位置
     * @param params
     *            - 子view的布局参数
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Rows and long divider lines are recognised by type plus tag, so the tag has to be set
        // before they are added. Any other view that is not a HuiRadioButton is dropped without an
        // error.
        if(child instanceof LinearLayout&&linearLayoutTag.equals(child.getTag())){
            super.addView(child,index,params);
            invalidate();
            return;
        }
        if(child instanceof DividerLine&&longLineTag.equals(child.getTag())){
            super.addView(child,index,params);
            invalidate();
            return;
        }
        if(!(child instanceof HuiRadioButton)) return;
        //单选复选处理
        ((HuiRadioButton) child).applyType(type,column);
        // A button inflated with huiChecked goes through checkRadioButton so that an earlier
        // preselected button is cleared; this also fires the listener if one is already set.
        if(type==0||type==2){//单选
            if(((HuiRadioButton) child).isSelected()){
                checkRadioButton(child.getId());
                checkedId = child.getId();
            }
        }
        ((HuiRadioButton) child).setOnChildCheckedChangeListener(this);
        // Mode 2 buttons are never added directly; they are wrapped into horizontal rows, and no
        // icon resources or dividers are applied to them.
        if(type==2){//双列
            addButtonToLayout((HuiRadioButton) child);//创建布局
            return;
        }
        // The unchecked icon is only applied when a checked icon was also given.
        if(checkedResId!=-1){
            applyResource(type,(HuiRadioButton) child,checkedResId,true);
            if(uncheckedResId!=-1){
                applyResource(type,(HuiRadioButton) child,uncheckedResId,false);
            }
        }
        // In modes 0 and 1 the children end up alternating button, divider, button, divider, as
        // long as a divider height is set.
        super.addView(child,index,params);
        //添加分割线
        addDividerLine();
    }

    /**
     * Fills the last row up to column buttons and then starts a new one. For example, with column
     * 2 the third button opens a second row.
     */
    private void addButtonToLayout(HuiRadioButton btn){
        if(getChildCount()>0){
            View child = getChildAt(getChildCount()-1);
            if(child instanceof LinearLayout){
                LinearLayout ll = (LinearLayout) child;
                if(ll.getChildCount()>=column){
                    createRowWithButton(btn);
                }else {
                    addButtonToRow(btn, ll);
                }
            }
        }else {
            createRowWithButton(btn);
        }
    }

    private void addButtonToRow(HuiRadioButton btn, LinearLayout row){
        row.addView(btn);
    }

    /**
     * Each row is 32 dp high with a 12 dp top margin and is tagged before it goes through addView,
     * so the row passes the first check there.
     */
    private void createRowWithButton(HuiRadioButton btn){
        LinearLayout row =new LinearLayout(context);
        //设置默认线性布局
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(context,32));
        //设置默认上边距
        params.setMargins(0, DimenUtils.dp2px(context,12),0,0);
        row.setLayoutParams(params);
        row.setOrientation(HORIZONTAL);
        row.setTag(linearLayoutTag);
        // This sets the padding of the box itself rather than of the row, and it is reapplied each
        // time a row is created.
        setPadding(DimenUtils.dp2px(context,4),DimenUtils.dp2px(context,4),DimenUtils.dp2px(context,16),
                DimenUtils.dp2px(context,16));
        row.addView(btn);
        this.addView(row);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 控件类型为双列时，调整控件尺寸
     * @param width 总宽度
     */
    private void adjustButtonSizes(int width){
        // The empty catch swallows any exception from the resize.
        try {
            if(type!=2){
                return;
            }
            for (int i=0; i<getChildCount(); i++) {
                View view = getChildAt(i);
                if(view instanceof LinearLayout){
                    int count = ((LinearLayout)view).getChildCount();
                    for (int j = 0; j < count; j++) {
                        View subView = ((LinearLayout)view).getChildAt(j);
                        if(subView instanceof HuiRadioButton){
                            // Child 0 of a mode 2 button is the column text view created by
                            // applyType.
                            View v = ((HuiRadioButton)subView).getChildAt(0);
                            if(v instanceof TextView){
                                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                                // The 32 dp and the (column-1) gaps of 12 dp are split evenly. For
                                // example, at 3 px per dp, a width of 1080 and 2 columns gives
                                // (1080 - 96 - 36) / 2 = 474 px. A negative result is clamped to
                                // 0.
                                int w = (width - DimenUtils.dp2px(context,32)
                                        - DimenUtils.dp2px(context, 12) * (column-1)) / column;
                                if(w<0) w = 0;
                                layoutParams.width = w;
                                layoutParams.height = DimenUtils.dp2px(context,32);
                                v.setLayoutParams(layoutParams);
                            }
                            HuiRadioButton button = (HuiRadioButton) subView;
                            // The 12 dp left margin on each button matches the gap counted in the
                            // width formula.
                            if (button.getLayoutParams() instanceof MarginLayoutParams) {
                                MarginLayoutParams layoutParams = (MarginLayoutParams) button.getLayoutParams();
                                layoutParams.setMargins(DimenUtils.dp2px(context,12),0,0,0);
                                button.setLayoutParams(layoutParams);
                            }
                        }
                    }
                }
            }
            requestLayout();
            invalidate();
        }catch (Exception e){

        }
    }


    /**
     * Reports the id of the button involved in a change. In modes 0 and 2 it can also be called
     * from checkRadioButton.
     */
    public interface OnRadioBoxCheckedListener {
        void onCheckedChanged(HuiRadioBox radioBox, @IdRes int checkedId);

    }

    /**
     * Only sets the selected flag on the button found by id. The icon or border follows when
     * updateIcon or updateBorder runs, for example from the button's onLayout.
     */
    private void setButtonSelected(int child, boolean isSelected){
        View v = findViewById(child);
        if(v==null) return;
        if(v instanceof HuiRadioButton){
            ((HuiRadioButton)v).setSelect(isSelected);
        }
    }

    /**
     * Stores the id, notifies the listener, and asks for a new layout and redraw so the buttons
     * refresh.
     */
    private void setCheckedId(@IdRes int id){
        checkedId = id;
        if(listener!=null){
            listener.onCheckedChanged(this,checkedId);
        }
        requestLayout();
        invalidate();
    }


    /**
     * A divider is added only in modes 0 and 1 with a positive height. The height is taken as dp
     * and converted by dp2px.
     */
    private void addDividerLine(){
        if((type==0||type==1)&&dividerHeight>0) {
            DividerLine lineView=new DividerLine(context);
            lineView.setLayoutParams(new RadioBoxLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(context,dividerHeight)));
            // The tag must be in place before addView, or addView would drop the line.
            lineView.setTag(longLineTag);
            lineView.setBackgroundColor(dividerColor);
            this.addView(lineView);
        }
    }

    private void updateDividerLines(){
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if(view instanceof DividerLine){

                // Lines at either of the last two child positions span the full width; others are
                // 16 dp shorter. For example, at 3 px per dp a 1080 px box gives 1032 px inner
                // lines.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                //最后两条线为全宽
                if(i==count-1||i==count-2){
                    layoutParams.width = getWidth();
                }else {
                    layoutParams.width = getWidth() - DimenUtils.dp2px(context,16);
                }
                if(layoutParams.width<0){
                    layoutParams.width = 0;
                }
                // Right gravity pushes the shorter lines to the right edge, so the 16 dp gap sits
                // on the left.
                setGravity(Gravity.RIGHT);
                view.setLayoutParams(layoutParams);
                // After this, lines carry shortLineTag instead of longLineTag.
                view.setTag(shortLineTag);
            }
        }
    }

    /**
     * type=0，单选处理
     * type=1，复选处理
     * @param button 当前按钮控件
     * @param isCheck 是否被选择
     */
    @Override
    public void onChildCheckedChanged(HuiRadioButton button, boolean isCheck) {
        //type=0单选处理; type=1复选处理; type=2 单选点选处理
        if(type==1){
            // Mode 1 only toggles the tapped box, and checkedId is left unchanged.
            button.setSelect(isCheck);
            button.updateIcon();//单选处理内容（复选框）改变图标
        }else if(type==2){
            // isCheck is the toggled state. Tapping the selected button again passes false and
            // leaves every button unselected, and checkedId then is -1.
            checkedId = isCheck ? button.getId() : -1;
            // Every button in every tagged row is cleared first, then the tapped one is set.
            // Reversing that order would clear the new choice.
            int count = getChildCount();
            for (int i=0;i<count;i++) {
                if(!(getChildAt(i) instanceof LinearLayout))continue;
                if(!linearLayoutTag.equals(getChildAt(i).getTag())) continue;
                for (int j = 0; j < ((LinearLayout)getChildAt(i)).getChildCount(); j++) {
                    View view = ((LinearLayout)getChildAt(i)).getChildAt(j);
                    ((HuiRadioButton)view).setSelect(false);
                    ((HuiRadioButton)view).updateBorder();
                }
            }
            button.setSelect(isCheck);
            button.updateBorder();//列按钮边框改变

        } else {
            // Mode 0 clears direct HuiRadioButton children and skips the divider lines between
            // them. Tapping the chosen button again passes false, so nothing stays chosen and
            // checkedId becomes -1.
            checkedId = isCheck ? button.getId() : -1;
            for (int i = 0; i<getChildCount(); i++) {
                if(!(getChildAt(i) instanceof HuiRadioButton)) continue;
                ((HuiRadioButton)getChildAt(i)).setSelect(false);
                ((HuiRadioButton)getChildAt(i)).updateIcon();
            }
            button.setSelect(isCheck);
            button.updateIcon();//单选处理内容（单选框、全选框）改变图标
        }
        // The listener gets the tapped button's id even when that button was just unchecked.
        if(this.listener!=null){
            listener.onCheckedChanged(this,button.getId());
        }
    }

    /**
     * Mode 1 uses both resources for its two box icons. Mode 0 uses only the checked one as its
     * check mark, because an unchecked mode 0 icon is hidden anyway. Other modes ignore the call.
     */
    private void applyResource(int type,HuiRadioButton view,int resourceId,boolean checked){
        if(type==1){
            if(checked){
                view.setChecked_resId(resourceId);
            }else {
                view.setUnchecked_resId(resourceId);
            }
        }else if(type==0){
            if(checked){
                view.setResId(resourceId);
            }
        }
    }

    /**
     * 选中后清掉其他选中的按钮，紧紧适用类型为0和类型为2的控件
     * @param id 选中的按钮控件Id
     */
    public void checkRadioButton(@IdRes int id)
    {
        // Modes other than 0 and 2 are ignored, because multiple choice has no single checked id.
        if (type != 0&& type!=2){
            return;
        }
        // Choosing the already chosen id does nothing and fires no listener; -1 skips this check
        // and clears the choice. For example, with 5 chosen, calling with 7 unselects 5, selects
        // 7, stores 7 and notifies the listener.
        if (id != -1 && (id == this.checkedId)){
            return;
        }
        if (this.checkedId != -1) {
            setButtonSelected(this.checkedId, false);
        }
        if (id != -1) {
            setButtonSelected(id, true);
        }
        setCheckedId(id);
    }

    /**
     * 回调监听，当值改变时
     *
     * @param listener
     *            - 监听对象
     */
    public void setOnCheckedChangeListener(OnRadioBoxCheckedListener listener) {
        this.listener = listener;
    }

    /**
     * Returns -1 when nothing is chosen; in mode 1 it reflects only ids set through addView or
     * checkRadioButton.
     */
    @IdRes
    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return HuiRadioBox.class.getName();
    }

    /**
     * Layout params used for the divider lines created in code.
     */
    public static class RadioBoxLayoutParams extends LinearLayout.LayoutParams{
        public RadioBoxLayoutParams(int w, int h){
            super(w,h);
        }

        @Override
        protected void setBaseAttributes(TypedArray a,int widthAttr,int heightAttr) {
            // A missing layout_width or layout_height falls back to WRAP_CONTENT instead of being
            // required.
            if (a.hasValue(widthAttr)) {
                this.width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                this.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                this.height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                this.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
    }
}
