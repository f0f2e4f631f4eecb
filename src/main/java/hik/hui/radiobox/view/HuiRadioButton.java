/*
 * A single choice item whose look depends on the mode HuiRadioBox passes to applyType. Mode 0
 * shows left text and a right check mark visible only when checked, mode 1 shows text with a
 * checked or unchecked box icon, and mode 2 shows one centred, bordered text cell. The checked
 * flag is the shared state: onTouchEvent flips it on a tap and setSelect sets it from the box.
 * updateIcon, updateBorder and applyBackground turn it and the enabled state into images, colours
 * and backgrounds, and onLayout reapplies them on every pass. A tap notifies the public
 * OnCheckedChangeListener first and the owning box second. Height is fixed at 48 dp.
 */
package hik.hui.radiobox.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hik.huicommon.ThemeManager;

import hik.hui.radiobox.R;
import hik.hui.radiobox.state.ButtonState;
import hik.hui.radiobox.util.DimenUtils;

public class HuiRadioButton  extends RelativeLayout {

    private final String TAG = "HuiRadioButton-->";
    /**文字内容**/
    private String text;
    /**点击监听**/
    private OnCheckedChangeListener checkListener;
    /**
     * Set by the owning HuiRadioBox to itself.
     */
    private OnChildCheckedChangeListener childCheckListener;
    /**
     * Guards the toggle and both callbacks inside onTouchEvent against being re-entered while a
     * listener runs.
     */
    private boolean clicking;
    /**按下时的位置**/
    private float downX, downY;
    /**控件所处状态**/
    private ButtonState state;
    /**按钮是否被选中**/
    private boolean checked;
    /**文字控件**/
    private TextView textView;
    /**点击背景色**/
    private int pressedColor;
    /**普通背景色**/
    private int normalColor;
    /**选中后文本的颜色**/
    private int selectTextColor;
    /**未选中文本的颜色**/
    private int unSelectTextColor;
    /**单选框，复选框的文字颜色**/
    private int textColorForCheckBox;
    /**列表模式(单选、复选、双列)**/
    private int type;
    /**选中图标**/
    private int checkMarkResId;
    /**
     * Box icons for mode 1; checkMarkResId is the mode 0 mark.
     */
    private int checkedIconResId;
    private int uncheckedIconResId;

    /**双列样式文本控件**/
    private TextView columnTextView;
    /**双列样式选中文本框的图片**/
    private int selectBorder;
    /**双列样式未选中文本框的图片**/
    private int unSelectBorder;
    /**文本最大宽占控件宽度比重**/
    private float textWidthRatio;
    /**图标控件**/
    private ImageView iconView;
    private Context context;
    /**显示字号**/
    private int minorTextSize;
    /**
     * Text sizes from the theme; they are converted as dp values when applied to the paints.
     */
    private int majorTextSize;

    public HuiRadioButton(Context context) {
        this(context,null);
    }

    public HuiRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * 控件初始化
     */
    public HuiRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        // No child views are created here, so the button shows nothing until applyType runs.
        super(context, attrs, defStyleAttr);
        state = ButtonState.NOMAL;
        checked = false;
        clicking = false;
        type = 0;
        // The text gets 65% of the button width in modes 0 and 1.
        textWidthRatio = 0.65f;
        /**点击背景色**/
        pressedColor = Color.parseColor(ThemeManager.getInstance().getColorConfig(this.context).getPressedColor());
        /**普通背景色**/
        normalColor = Color.parseColor(ThemeManager.getInstance().getColorConfig(this.context).getBackgroundColor());
        /**选中后文本的颜色**/
        selectTextColor = Color.parseColor(ThemeManager.getInstance().getColorConfig(this.context).getSelectedTextColor());
        /**未选中文本的颜色**/
        unSelectTextColor = Color.parseColor(ThemeManager.getInstance().getColorConfig(this.context).getTextColor());
        /**单选框，复选框的文字颜色**/
        textColorForCheckBox = Color.parseColor(ThemeManager.getInstance().getColorConfig(this.context).getTextColor());
        /**字号**/
        majorTextSize = ThemeManager.getInstance().getTextSizeConfig(this.context).getMajorTextTitle();
        minorTextSize = ThemeManager.getInstance().getTextSizeConfig(this.context).getMinorTextTitle();
        /**选中图标默认值**/
        checkMarkResId = R.mipmap.hui_radiobox_icon_nomal_checked;
        checkedIconResId = R.mipmap.hui_radiobox_icon_nomal_selected;
        uncheckedIconResId = R.mipmap.hui_radiobox_icon_nomal_unselected;
        selectBorder = R.mipmap.hui_radiobutton_border;
        unSelectBorder = R.mipmap.hui_radiobutton_border_unchecked;
        text = "";
        this.context = context;
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.hui_radiobutton);
        text = arr.getString(R.styleable.hui_radiobutton_huiText);
        text = (text == null ? "" : text);
        /**单选框等选择框的默认背景色**/
        selectTextColor = arr.getColor(R.styleable.hui_radiobutton_huiSelectedTextColor,selectTextColor);
        // huiTextColor feeds both the unselected mode 2 colour and the mode 0 and 1 box text
        // colour.
        unSelectTextColor = arr.getColor(R.styleable.hui_radiobutton_huiTextColor,unSelectTextColor);
        textColorForCheckBox = arr.getColor(R.styleable.hui_radiobutton_huiTextColor,textColorForCheckBox);
        // huiChecked sets the initial flag, which HuiRadioButton.isSelected returns, and moves the
        // state to SELECTED.
        checked = arr.getBoolean(R.styleable.hui_radiobutton_huiChecked,false);
        if(checked){
            state = ButtonState.SELECTED;
        }
        arr.recycle();
        enableClick();
    }
    /**
     * 控件点击事件
     */
    private void enableClick() {
        setClickable(true);
    }

    /**
     * Must run once before the button is shown; HuiRadioBox calls it from addView. Mode 0 starts
     * with the check mark image and mode 1 with the unchecked box.
     */
    protected void applyType(int type,int column){
        this.type = type;
        if(this.type == 2){
            addColumnTextView();
        }else if(this.type == 0){
            addTextView(0);
            addIconView(checkMarkResId);
        }else if(this.type == 1){
            addTextView(0);
            addIconView(uncheckedIconResId);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Whatever the parent's height spec, the button is measured exactly 48 dp tall.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(DimenUtils.dp2px(context,48), MeasureSpec.EXACTLY));
        Log.e(TAG,"HuiRadioButton onMeasure width = " + widthMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Once the real width is known, the text width is reset from the screen-based guess to w
        // times 0.65. For example, a 1000 px button gives 650 px of text.
        if(textView!=null && (type==0||type==1)) {//适用type=0，type=1控件，限制文本框控件的宽度
            ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
            layoutParams.width = (int) (w * textWidthRatio);
            textView.setLayoutParams(layoutParams);
        } else if(columnTextView!=null && type==2) {//适用type=2控件
            ViewGroup.LayoutParams layoutParams = columnTextView.getLayoutParams();
            columnTextView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Re-syncing on every layout makes flag changes made through setSelect show up on the next
     * layout pass.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyBackground();
        updateIcon();
        updateBorder();
        Log.e(TAG,"HuiRadioButton onLayout");
    }

    /**
     * 给控件设置点击开关对象，根据选择的状态对控件状态进行设
     *
     * @param listener
     *            - 开关对象
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkListener = listener;
    }

    protected void setOnChildCheckedChangeListener( OnChildCheckedChangeListener listener){
        this.childCheckListener = listener;
    }

    /**
     * Only the internal state changes. DISABLE makes onTouchEvent ignore touches and
     * applyBackground paint the pressed colour, and enabling restores SELECTED or NOMAL from the
     * checked flag.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if(!enabled){
            state = ButtonState.DISABLE;
        }else {
            if(checked){
                state = ButtonState.SELECTED;
            }else {
                state = ButtonState.NOMAL;
            }
        }
    }

    /**
     * 双列样式文本框
     */
    private void addColumnTextView(){
        // The cell fills the button and starts with the unselected border.
        // HuiRadioBox.adjustButtonSizes later overwrites its width and height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        columnTextView = new TextView(context);
        columnTextView.getPaint().setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.NORMAL));
        columnTextView.getPaint().setTextSize(DimenUtils.dp2px(context, minorTextSize));
        columnTextView.setText(text);
        // 14 dp of horizontal padding with one ellipsized line keeps long text inside the border.
        int px = DimenUtils.dp2px(context,14);
        columnTextView.setPadding(px, 0,px, 0);
        columnTextView.setMaxLines(1);
        columnTextView.setSingleLine();
        columnTextView.setEllipsize(TextUtils.TruncateAt.END);
        columnTextView.setGravity(Gravity.CENTER);
        columnTextView.setLayoutParams(layoutParams);
        columnTextView.setBackgroundResource(unSelectBorder);
        addView(columnTextView);
    }

    /**
     * 文本控件的文本内容
     *
     * @return 文本内容
     */
    public String getText(){
        // Never returns null; a missing huiText becomes an empty string.
        return text == null ? "" : text;
    }

    /**
     * 文本框控件，选中状态，位于控件左边
     */
    private void addTextView(int w){
        // A width of 0 or less means the size is not known yet, so the screen width is used until
        // onSizeChanged corrects it.
        textView = new TextView(context);
        textView.setText(text);
        textView.setMaxLines(1);
        if(w<=0){
            w = DimenUtils.getScreenWidth(context);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (w*textWidthRatio),
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        textView.setLayoutParams(layoutParams);
        textView.getPaint().setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.NORMAL));
        textView.getPaint().setTextSize(DimenUtils.dp2px(context, majorTextSize));
        // addTextView and addIconView both set the same 16 dp side and 12 dp vertical padding on
        // the button.
        setPadding(DimenUtils.dp2px(context,16), DimenUtils.dp2px(context,12),
                DimenUtils.dp2px(context,16), DimenUtils.dp2px(context,12));
        addView(textView);
    }

    /**
     * 图标控件，选中状态，位于控件右边
     */
    private void addIconView(int iconResId){
        // A 24 dp icon pinned to the right edge.
        iconView = new ImageView(context);
        iconView.setImageResource(iconResId);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                DimenUtils.dp2px(context,24),
                DimenUtils.dp2px(context,24));
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        iconView.setLayoutParams(layoutParams);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);//这个是设置图片显示的方式
        setPadding(DimenUtils.dp2px(context,16), DimenUtils.dp2px(context,12),
                DimenUtils.dp2px(context,16), DimenUtils.dp2px(context,12));
        addView(iconView);
    }

    /**
     * Only the flag changes; callers then run updateIcon or updateBorder, or rely on the next
     * onLayout.
     */
    protected void setSelect(boolean isSelect){
        Log.e(TAG,"setSelect isSelect = " + isSelect);
        this.checked = isSelect;
    }

    /**
     * Reports the checked flag, so HuiRadioBox.addView sees the huiChecked value here.
     */
    @Override
    public boolean isSelected() {
        return this.checked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled button consumes every event and does nothing.
        if (state == ButtonState.DISABLE) {
            return true;
        }
        // Raw screen coordinates are used so that the tap test is not thrown off by the view's own
        // position. Only modes 0 and 1 show the pressed colour.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
            if(type==0||type==1) {
                this.setBackgroundColor(pressedColor);
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            event.getRawX();
            event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if(type==0||type==1) {
                this.setBackgroundColor(normalColor);
            }
            // A release counts as a tap when it lies within 50 px of the press on both axes. For
            // example, from (100,200) to (130,240) toggles, but from (100,200) to (160,200) does
            // not.
            if (Math.abs(event.getRawX() - downX) < 50
                    && Math.abs(event.getRawY() - downY) < 50 && !clicking) {
                clicking = true;
                this.checked = !this.checked;
                // The public listener sees the new state first, then the box, which may clear or
                // reset this button.
                if(this.checkListener!=null){
                    this.checkListener.onCheckedChanged(this,this.checked);
                }
                if(this.childCheckListener!=null){
                    this.childCheckListener.onChildCheckedChanged(this,this.checked);
                }
                clicking = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL && (type==0||type==1)) {
            this.setBackgroundColor(normalColor);
        }
        // Returning true for every action keeps the button receiving the rest of the gesture.
        return true;
    }

    /**
     * 按控件所处状态设置背景色
     */
    protected void applyBackground(){
        // NOMAL and SELECTED share the normal colour; only DISABLE differs.
        if(state == ButtonState.NOMAL){
            this.setBackgroundColor(normalColor);
        }else if(state == ButtonState.SELECTED){
            this.setBackgroundColor(normalColor);
        }else if(state == ButtonState.DISABLE) {
            this.setBackgroundColor(pressedColor);
        }
    }

    /**
     * 按控件类型和选中状态设置图标和文本颜色，type=0单选，type=1复选
     */
    protected void updateIcon(){
        // Both views exist only in modes 0 and 1, so mode 2 buttons return here.
        if(iconView == null || textView == null){
            return;
        }
        iconView.setVisibility(View.VISIBLE);
        if(type == 0){
            if(checked){
                iconView.setImageResource(checkMarkResId);
                textView.setTextColor(selectTextColor);
            }else {
                // INVISIBLE rather than GONE keeps the icon's space, so the text position does not
                // shift.
                iconView.setVisibility(View.INVISIBLE);
                textView.setTextColor(unSelectTextColor);
            }
        }else if(type == 1){
            // Mode 1 only swaps images and keeps one text colour for both states.
            if(checked){
                iconView.setImageResource(checkedIconResId);
                textView.setTextColor(textColorForCheckBox);
            }else {
                iconView.setImageResource(uncheckedIconResId);
                textView.setTextColor(textColorForCheckBox);
            }
        }
    }

    /**
     * 更新按钮边框
     */
    protected void updateBorder(){
        // The column text view exists only in mode 2, so this does nothing for the other modes.
        if(columnTextView == null){
            return;
        }
        if(checked){
            columnTextView.setBackgroundResource(selectBorder);
            columnTextView.setTextColor(selectTextColor);
        }else {
            columnTextView.setBackgroundResource(unSelectBorder);
            columnTextView.setTextColor(unSelectTextColor);
        }
    }

    public int getSelectTextColor(){
        return selectTextColor;
    }

    /**
     * These protected setters only store values; the new resource or colour shows the next time
     * updateIcon or updateBorder runs.
     */
    protected void setSelectTextColor(int selectTextColor){
        this.selectTextColor = selectTextColor;
    }

    public int getUnSelectTextColor(){
        return unSelectTextColor;
    }

    protected void setUnSelectTextColor(int unSelectTextColor){
        this.unSelectTextColor = unSelectTextColor;
    }

    public int getTextColorForCheckBox(){
        return textColorForCheckBox;
    }

    protected void setTextColorForCheckBox(int textColor){
        this.textColorForCheckBox = textColor;
    }

    public int getResId(){
        return checkMarkResId;
    }

    /**
     * Replaces the mode 0 check mark; HuiRadioBox.applyResource calls it with huiCheckedResId.
     */
    protected void setResId(int resId){
        this.checkMarkResId = resId;
    }

    public int getUnchecked_resId(){
        return uncheckedIconResId;
    }

    /**
     * Mode 1 icon setters, which HuiRadioBox.applyResource feeds from huiUnCheckedResId and
     * huiCheckedResId.
     */
    protected void setUnchecked_resId(int resId){
        this.uncheckedIconResId = resId;
    }

    public int getChecked_resId(){
        return checkedIconResId;
    }

    protected void setChecked_resId(int resId){
        this.checkedIconResId = resId;
    }

    public int getSelectBorder(){
        return selectBorder;
    }

    protected void setSelectBorder(int resId){
        this.selectBorder = resId;
    }

    public int getUnSelectBorder(){
        return unSelectBorder;
    }

    protected void setUnSelectBorder(int background){
        this.unSelectBorder = background;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(HuiRadioButton button, boolean isCheck);
    }

    /**
     * Package-level hook that HuiRadioBox implements to coordinate the buttons in a group.
     */
    protected interface OnChildCheckedChangeListener {
        void onChildCheckedChanged(HuiRadioButton button, boolean isCheck);
    }
}
