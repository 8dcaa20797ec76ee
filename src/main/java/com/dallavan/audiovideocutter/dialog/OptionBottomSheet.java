/*
 * Builds a bottom sheet of actions for one media item. Each button forwards to one OptionListener
 * method; rename also passes the item's title, read when the button is pressed. No button closes
 * the sheet, so the listener decides when to call dismiss. The ringtone button is hidden when
 * hideRingtone is true.
 */
package com.dallavan.audiovideocutter.dialog;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dallavan.audiovideocutter.model.AbsModel;
import com.dallavan.audiovideocutter.model.MusicModel;
import com.dallavan.audiovideocutter.model.VideoModel;
import com.qb.ad.sdk.R;

public class OptionBottomSheet {
    OptionListener listener;
    AbsModel model;
    VideoModel video;
    MusicModel music;
    TextView titleView;
    BottomSheetDialog dialog;
    boolean hideRingtone = false;
    Context context;

    public OptionBottomSheet(Context context, AbsModel item, OptionListener listener, boolean hideRingtone) {
        this.listener = listener;
        this.model = item;
        this.context = context;
        this.hideRingtone = hideRingtone;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_option_bottom, null);
        titleView = view.findViewById(R.id.btn_title);
        // The header title is set once here and does not follow later renames of the item.
        titleView.setText(item.getTitle());
        view.findViewById(R.id.btn_share).setOnClickListener(v -> shareItem(listener, v));
        view.findViewById(R.id.btn_delete).setOnClickListener(v -> deleteItem(listener, v));


        view.findViewById(R.id.btn_detail).setOnClickListener(v -> showDetail(listener, v));
        view.findViewById(R.id.btn_rename).setOnClickListener(v -> renameItem(listener, item, v));

        view.findViewById(R.id.btn_open_file).setOnClickListener(v -> openFile(listener, v));

        view.findViewById(R.id.btn_set_ringtone).setOnClickListener(v -> setRingtone(listener, v));
        if (hideRingtone) {
            view.findViewById(R.id.btn_set_ringtone).setVisibility(View.GONE);
        } else
            view.findViewById(R.id.btn_set_ringtone).setVisibility(View.VISIBLE);
        // The sheet is built in the constructor, so show and dismiss work straight after
        // construction. The caller must still call show.
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);

    }

    /**
     * These helpers ignore the clicked view; each only chooses which listener method runs.
     */
    private static void shareItem(OptionListener listener, View view) {
        listener.onShare();
    }

    private static void deleteItem(OptionListener listener, View view) {
        listener.onDelete();
    }

    private static void showDetail(OptionListener listener, View view) {
        listener.onDetail();
    }

    private static void renameItem(OptionListener listener, AbsModel model, View view) {
        listener.onRename(model.getTitle());
    }

    private static void openFile(OptionListener listener, View view) {
        listener.onOpenFile();
    }

    private static void setRingtone(OptionListener listener, View view) {
        listener.onSetRingtone();
    }

    public interface OptionListener {
        void onShare();

        void onDelete();

        void onDetail();

        void onRename(String name);

        void onOpenFile();

        void onSetRingtone();
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    public void show() {
        if (dialog != null)
            dialog.show();
    }
}
