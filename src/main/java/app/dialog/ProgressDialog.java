/*
 * Shows a dialog sized at 300 by 200 dp, holding a SeekBar and a message TextView that initView
 * looks up from the inflated layout. The back key cannot close it, but a click on one view in the
 * layout dismisses it.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branerex.panocamera.R;
import com.branerex.panocamera.base.BaseDialog;

import app.util.DisplayUtil;

public class ProgressDialog extends BaseDialog {
    public SeekBar progressBar;
    public TextView messageView;

    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the back key is blocked here; the click listener set in initView can still dismiss
        // the dialog.
        setCancelable(false);
    }

    public void setMessage(String message) {
        // Before initView runs, messageView is null and the message is dropped rather than kept
        // for later.
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    @Override
    public boolean requestFullScreen() {
        return false;
    }

    @Override
    public Size getSize() {
        // Both sizes are given in dp and converted to pixels for the current device, so the dialog
        // looks the same size on different screen densities.
        return new Size(DisplayUtil.dp2px(mContext, 300.0F),
                DisplayUtil.dp2px(mContext, 200.0F));
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mContext).inflate(R.layout.k, null);
    }

    @Override
    public void initView(View view) {
        progressBar = view.findViewById(R.id.I0);
        messageView = view.findViewById(R.id.E1);
        // The lookup uses the dialog's own findViewById rather than the inflated view, so it needs
        // that layout to already be the dialog's content.
        findViewById(R.id.k1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
