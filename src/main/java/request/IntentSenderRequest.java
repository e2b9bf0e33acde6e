package request;

import android.content.IntentSender;

// A consent the MediaStore asks for (RecoverableSecurityException): the screen starts the sender for a result with this code.
public class IntentSenderRequest {
    public final IntentSender sender;
    public final int requestCode;

    public IntentSenderRequest(IntentSender sender, int requestCode) {
        this.sender = sender;
        this.requestCode = requestCode;
    }
}
