/*
 * Runs an invite scheme that rewards a device with ad removal, backed by the LeanCloud "Device"
 * table. When the dialog is created it looks up this device's row by device name, or creates one
 * and then adds an invite code to it, and shows that code with the remaining count. Entering
 * another device's six-character code lowers that device's count by one and marks this device as
 * invited, which locks the input. A device whose count is zero or below gets ads removed (in
 * memory, in preferences and through an event) whenever its row is shown.
 */
package com.branerex.panocamera.leancloud;

import android.content.Context;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;

import com.branerex.panocamera.R;
import com.branerex.panocamera.base.BaseDialog;
import com.branerex.panocamera.base.MyApplication;

import event.EventDispatcher;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import util.AppInfo;
import util.EventType;
import util.PreferenceStore;

public class AddPersonDialog extends BaseDialog {
    /**
     * Holds another device's code; it is disabled once this device has redeemed one.
     */
    EditText mEtInvite;
    /**
     * Shows this device's own invite code.
     */
    TextView mTvInvite;
    /**
     * Shows how many invites this device has left.
     */
    TextView mTvCount;

    private TextView mTvCommit;
    /**
     * Row last passed to showDeviceInfo; it stays null until initInvite delivers a row, and the
     * commit button does nothing while it is null.
     */
    private Device mCurrentDevice;

    public AddPersonDialog(Context context) {
        super(context);
    }

    @Override
    public Size getSize() {
        // Width is the shared dialog width; height comes from this dialog's own dimension.
        return new Size(mContext.getResources().getDimensionPixelSize(R.dimen.dialog_width),
                mContext.getResources().getDimensionPixelSize(R.dimen.add_person_dialog_height));
    }

    @Override
    public View getView() {
        // Inflated without a parent; initView then binds the views inside it.
        return LayoutInflater.from(mContext).inflate(R.layout.dialog_add_person, null);
    }

    @Override
    public void initView(View view) {
        mEtInvite = view.findViewById(R.id.et_invite);
        mTvInvite = view.findViewById(R.id.tv_invite);
        mTvCount = view.findViewById(R.id.tv_count);

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mTvCommit = view.findViewById(R.id.tv_commit);
        mTvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input is lowercased before the length check, the self-check and the query,
                // so it matches only stored codes in their lowercase form.
                String invite = mEtInvite.getEditableText().toString().toLowerCase();
                // A code of any other length, or this device's own code on the next line, is
                // ignored without any message.
                if (invite.length() == 6  ) {
                    if(mCurrentDevice != null && !invite.equals(mCurrentDevice.getInviteCode())) {
                        AVQuery query = AVQuery.getQuery(Device.class);
                        query.whereEqualTo(Device.INVITE_CODE, invite);
                        // On a match, two saves start independently: the matched device's count
                        // drops by one, and this device is flagged as invited. Only the first
                        // save's outcome reaches the user.
                        query.getFirstInBackground().subscribe(new Observer<Device>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {

                            }

                            @Override
                            public void onNext(Device device) {
                                // Example: a matched device at count 3 is saved with 2, and one at
                                // 1 is saved with 0, which triggers that device's reward the next
                                // time it shows its own row.
                                device.setCount(device.getCount() - 1)
                                        .saveInBackground().subscribe(new Observer<AVObject>() {
                                    @Override
                                    public void onSubscribe(Disposable disposable) {

                                    }

                                    @Override
                                    public void onNext(AVObject object) {
                                        // Locks the form in the same way showDeviceInfo does for
                                        // an invited device, so a second code can't be sent from
                                        // this dialog.
                                        mEtInvite.setEnabled(false);
                                        mTvCommit.setEnabled(false);
                                        mEtInvite.setAlpha(0.3f);
                                        mTvCommit.setAlpha(0.3f);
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

                                // Marks this device so that later openings lock the input through
                                // showDeviceInfo. Failures of this save are not reported.
                                mCurrentDevice.setInvited(true)
                                        .saveInBackground().subscribe(new Observer<AVObject>() {
                                    @Override
                                    public void onSubscribe(Disposable disposable) {

                                    }

                                    @Override
                                    public void onNext(AVObject object) {

                                    }

                                    @Override
                                    public void onError(Throwable throwable) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // A failed lookup shows the same message as a failed decrement.
                                Toast.makeText(getContext(), R.string.submit_failed, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        // The lookup is asynchronous. Its callbacks write into the views bound in initView, so
        // those views must exist before results arrive.
        initInvite();
    }

    private void initInvite() {
        // The device name is the lookup key, and only the first matching row is used.
        String deviceName = AppInfo.getDeviceName(getContext());

        AVQuery query = AVQuery.getQuery(Device.class);
        query.whereEqualTo(Device.DEVICE_NAME, deviceName);
        query.getFirstInBackground().subscribe(new Observer<Device>() {
            // Set in onNext so that onComplete can tell whether the query produced a row, and
            // registers a new device only when it did not.
            private boolean found = false;

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(Device device) {
                found = true;
                showDeviceInfo(device);
            }

            // After a failed lookup, onComplete does not run, so mCurrentDevice stays null and the
            // commit button does nothing for this dialog.
            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onComplete() {
                if (!found) {
                    // first launch on this device: register it with three invites
                    new Device().setDeviceName(deviceName)
                            .setCount(3).setInvited(false)
                            .saveInBackground()
                            .subscribe(new Observer<AVObject>() {
                                @Override
                                public void onSubscribe(Disposable disposable) {

                                }

                                @Override
                                public void onNext(AVObject object) {
                                    // The object id exists only after this first save, so the
                                    // invite code needs a second save.
                                    Device device = (Device) object;
                                    // the invite code is the last six characters of the object id
                                    String id = device.getObjectId();
                                    // Example: an id of 24 characters gives substring(18), its
                                    // last six characters. The id must have at least six
                                    // characters, or substring throws.
                                    device.setInviteCode(id.substring(id.length() - 6))
                                            .saveInBackground().subscribe(new Observer<AVObject>() {
                                        @Override
                                        public void onSubscribe(Disposable disposable) {

                                        }

                                        @Override
                                        public void onNext(AVObject object) {

                                        }

                                        @Override
                                        public void onError(Throwable throwable) {

                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                                    // The code is already put on the local object, so it is shown
                                    // at once even if the second save later fails.
                                    showDeviceInfo(device);
                                }

                                @Override
                                public void onError(Throwable throwable) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }
            }
        });
    }

    private void showDeviceInfo(Device device) {
        // Stored so the commit handler can compare against this device's own code and flag this
        // row as invited.
        mCurrentDevice = device;
        int count = device.getCount();
        mTvInvite.setText(device.getInviteCode());
        mTvCount.setText(String.valueOf(count));

        // A device that has already redeemed a code gets its input and commit button disabled and
        // dimmed to 0.3 alpha.
        if(device.getInvited()) {
            mEtInvite.setEnabled(false);
            mTvCommit.setEnabled(false);
            mEtInvite.setAlpha(0.3f);
            mTvCommit.setAlpha(0.3f);
        }

        // all invites used: ads are removed as the reward
        if(count <= 0) {
            // The invite dialog closes and a confirmation alert replaces it. While the count stays
            // at zero or below, this happens on every opening.
            dismiss();
            new AlertDialog.Builder(getContext())
                    .setMessage(getContext().getString(R.string.invite_reward_message))
                    .setPositiveButton(R.string.confirm, null).show();

            // Set in memory for this run, persisted under "removed_ads" for later runs, and posted
            // as an event so listeners can react.
            MyApplication.adsRemoved = true;
            PreferenceStore.putBoolean("removed_ads", true);
            EventDispatcher.getInstance().post(EventType.SETTINGS_REMOVE_ADS_SUCCESS);
        }
    }

    @Override
    public boolean requestFullScreen() {
        // The dialog is not full screen; its size comes from getSize.
        return false;
    }
}
