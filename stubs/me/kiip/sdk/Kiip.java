package me.kiip.sdk;

import java.util.Date;
import java.util.UUID;

/** Stand-in for the Kiip rewards SDK, which can't be had here: every saved moment earns a poptart. */
public class Kiip {

    /** The reward quantity that one moment's poptart carries in the stand-in. */
    static final int QUANTITY = 1;

    private static final Kiip instance = new Kiip();

    private OnContentListener contentListener;
    private String email;
    private String gender;
    private Date birthday;

    public interface OnContentListener {
        void onContent(Kiip kiip, String momentId, int quantity, String transactionId, String signature);
    }

    public interface Callback {
        void onFailed(Kiip kiip, Exception exception);

        void onFinished(Kiip kiip, Poptart poptart);
    }

    public static Kiip getInstance() {
        return instance;
    }

    public void setOnContentListener(OnContentListener listener) {
        contentListener = listener;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void saveMoment(String momentId, Callback callback) {
        // This always hands back a poptart at once; the real Kiip SDK asks its server and may give
        // a null poptart when no reward is offered.
        callback.onFinished(this, new Poptart(momentId));
    }

    /** Called when a poptart is shown: its reward reaches the content listener. */
    void redeem(String momentId) {
        if (contentListener != null) {
            contentListener.onContent(this, momentId, QUANTITY, UUID.randomUUID().toString(), null);
        }
    }
}
