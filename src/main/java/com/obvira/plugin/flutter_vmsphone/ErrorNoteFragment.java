/*
 * Shows a playback error page built from the string list given to newInstance; the list travels in
 * the fragment arguments, so it is restored when the fragment is recreated. onCreateView fills
 * three text views from that list and wires the action button to the listener. onBackPressed sends
 * the back key to the same listener with the root view. The listener lives in a plain field, not
 * in the arguments, so it must be set again on a recreated fragment.
 */
package com.obvira.plugin.flutter_vmsphone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.text.MessageFormat;
import java.util.ArrayList;

import hik.common.isms.basic.FragmentBackPressInterface;

/**
 * 播放错误详情页：错误信息、监控点名称和取流详情。
 * infos按位置读取：[0]错误信息，[1]监控点名称，其后为取流详情。返回键与操作按钮相同。
 */
public class ErrorNoteFragment extends Fragment implements FragmentBackPressInterface {

    private static final String ARGS_INFOS = "args_infos";
    private static final String ARGS_TAG = "args_tag";

    /**
     * When null, the action button does nothing and back is not consumed.
     */
    @Nullable
    private ErrorNoteClickListener listener;

    public static ErrorNoteFragment newInstance(ArrayList<String> infos, String tag) {
        Bundle args = new Bundle();
        args.putStringArrayList(ARGS_INFOS, infos);
        args.putString(ARGS_TAG, tag);
        ErrorNoteFragment fragment = new ErrorNoteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnActionClickListener(@Nullable ErrorNoteClickListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.vmsphone_fragment_error_note, container, false);
        // A fragment built without newInstance has no arguments; then every text view keeps its
        // layout default.
        ArrayList<String> infos = getArguments() == null ? null : getArguments().getStringArrayList(ARGS_INFOS);
        if (infos != null && !infos.isEmpty()) {
            ((TextView) rootView.findViewById(R.id.error_note_text)).setText(infos.get(0));
            // The camera line needs a second entry; the string resource is a MessageFormat pattern
            // whose first argument receives infos.get(1).
            if (infos.size() > 1) {
                ((TextView) rootView.findViewById(R.id.error_note_camera)).setText(MessageFormat.format(
                        getString(R.string.vmsphone_error_note_camera), infos.get(1)));
            }
            StringBuilder detail = new StringBuilder();
            // Entries from index 2 on are joined with newlines, skipping null or empty ones. For
            // example, [err, cam, "", "a", "b"] gives "a\nb". With two or fewer entries the detail
            // view gets empty text.
            for (int i = 2; i < infos.size(); i++) {
                if (!TextUtils.isEmpty(infos.get(i))) {
                    // The separator goes only before the second and later kept entries, so no
                    // leading newline appears.
                    detail.append(detail.length() == 0 ? "" : "\n").append(infos.get(i));
                }
            }
            ((TextView) rootView.findViewById(R.id.error_note_detail)).setText(detail);
        }
        rootView.findViewById(R.id.error_note_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onActionClick(v);
                }
            }
        });
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // Without a listener the host handles back itself. Otherwise the listener gets getView(),
        // which is null before onCreateView, and true marks the back press as consumed.
        if (listener == null) {
            return false;
        }
        listener.onActionClick(getView());
        return true;
    }

    public interface ErrorNoteClickListener {
        void onActionClick(View view);
    }
}
