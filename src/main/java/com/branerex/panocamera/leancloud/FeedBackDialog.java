/*
 * Collects a free-text message and an optional contact, and saves them as a FeedBack row on
 * LeanCloud. Tapping commit with a non-empty message starts an asynchronous save, clears both
 * fields and closes the dialog at once. A toast reports the save's outcome later. The close
 * button, the back key and outside taps dismiss without saving.
 */
package com.branerex.panocamera.leancloud;

import android.content.Context;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.leancloud.AVObject;

import com.branerex.panocamera.R;
import com.branerex.panocamera.base.BaseDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class FeedBackDialog extends BaseDialog {
    /**
     * Required message text; commit does nothing while it is empty.
     */
    EditText mEditText;
    /**
     * Optional contact; it is sent as typed, even when empty.
     */
    EditText mEtContact;

    public FeedBackDialog(Context context) {
        super(context);
    }

    @Override
    public Size getSize() {
        return new Size(mContext.getResources().getDimensionPixelSize(R.dimen.dialog_width),
                mContext.getResources().getDimensionPixelSize(R.dimen.feedback_dialog_height));
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mContext).inflate(R.layout.dialog_feedback, null);
    }

    @Override
    public void initView(View view) {
        mEditText = view.findViewById(R.id.et_feedback);
        mEtContact = view.findViewById(R.id.et_contact);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        view.findViewById(R.id.tv_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = mEditText.getEditableText().toString();
                // An empty message blocks submission without any message, while an empty contact
                // is accepted.
                if (message.length() > 0) {
                    FeedBack feedBack = new FeedBack()
                            .setContact(mEtContact.getEditableText().toString())
                            .setMessage(message);

                    // The save's result arrives after the dialog below has been dismissed, so its
                    // toasts are shown with the dismissed dialog's context.
                    feedBack.saveInBackground().subscribe(new Observer<AVObject>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(AVObject object) {
                            Toast.makeText(getContext(), R.string.submit_success, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            Toast.makeText(getContext(), R.string.submit_failed, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                    // Both fields are cleared whatever the save's outcome, so a reused dialog
                    // instance opens empty.
                    mEditText.setText("");
                    mEtContact.setText("");
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    public boolean requestFullScreen() {
        return false;
    }
}
