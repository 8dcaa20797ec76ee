/*
 * Constructing it inflates dialog_detail and shows it at once, so setYesListener can be called
 * right after the constructor returns.
 */
package com.dallavan.audiovideocutter.dialog;

import android.content.Context;
import android.view.View;

import com.qb.ad.sdk.R;

public class DetailDialog extends BaseDialog {
    public DetailDialog(Context context) {
        super(context);
        createDialog();
        show();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_detail;
    }

    public void setYesListener(View.OnClickListener yesListener) {
        getView().findViewById(R.id.btn_yes_detail).setOnClickListener(yesListener);
    }
}
