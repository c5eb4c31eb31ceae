/*
 * Shows a confirmation dialog built from exit_confirm_dialog. OK delivers the caller's Message to
 * its target Handler and then dismisses. Cancel, and a back-press cancel whose listener is empty,
 * only dismiss and never send it.
 */
package app.speech;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Message;
import android.view.View;

import com.dortalix.vocalcalc.R;

public class ConfirmDialog extends Dialog {
    private Message message;

    private View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            message.sendToTarget();
            dismiss();
        }
    };

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public ConfirmDialog(Context context, Resources res, String text, Message message) {
        super(context);

        // The content view must be set before findViewById, which otherwise finds no ok or cancel
        // button.
        setContentView(R.layout.exit_confirm_dialog);
        setTitle(R.string.confirm_exit);

        findViewById(R.id.ok).setOnClickListener(okListener);
        findViewById(R.id.cancel).setOnClickListener(cancelListener);

        // Stored after the listeners are attached; this works because it is read only when OK is
        // clicked.
        this.message = message;

        setOnCancelListener(
                new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                }
        );

        setOnDismissListener(
                new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                }
        );
    }
}
