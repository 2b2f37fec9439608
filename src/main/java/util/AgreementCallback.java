package util;

/**
 * The user's answer to the consent dialog.
 */
public interface AgreementCallback {
    void onAgree();

    void onReject();
}
