/*
 * Records sync progress and forwards each change to a client Messenger as a message whose what
 * code names the change. State is kept locally, so attach can replay it to a newly connected
 * client. Any failure to send drops the messenger, including having none yet, so updates are lost
 * until the next attach.
 */
package com.quanetix.android.ubapl.sync;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class SyncProgressReporter {

    private boolean cancelRequested = false;
    private Messenger messenger = null;
    private int totalSteps = 1;
    private int currentStep = 0;
    private int progress = 0;
    private int progressMax = 1;
    private String text = null;

    /**
     * With no messenger the send throws NullPointerException, caught like RemoteException, so
     * calls made before attach just drop their message.
     */
    private void send(Message msg) {
        try {
            messenger.send(msg);
        } catch (NullPointerException | RemoteException nullRepPointerExcept) {
            messenger = null;
        }
    }

    public void attach(Messenger m) {
        messenger = m;
        setTotalSteps(totalSteps);
        setCurrentStep(currentStep);
        setText(text == null ? "" : text);
        setProgress(progress, progressMax);
    }

    public void finish(SyncError reason) {
        // A pending cancel is reported as set_request_cancel only when no other reason is given;
        // an explicit reason takes precedence.
        if (cancelRequested && (reason == null)) {
            reason = SyncError.set_request_cancel;
        }
        // 2: complete
        Message msg = Message.obtain(null, 2,
                reason == null ? 0 : reason.ordinal(), 0);
        send(msg);
    }

    public void showHint(String message, boolean show) {
    }

    public void setTotalSteps(int steps) {
        totalSteps = steps;
        // 4: set total steps
        Message msg = Message.obtain(null, 4,
                steps, 0);
        send(msg);
    }

    public void setCurrentStep(int step) {
        currentStep = step;
        // 6: set current step
        Message msg = Message.obtain(null,
                6, step, 0);
        send(msg);
    }

    public void complete() {
        finish(null);
    }

    public void nextStep() {
        // Only the what code is sent, with no count, so the receiver keeps its own step total.
        ++currentStep;
        // 5: increment current step
        Message msg = Message.obtain(null, 5, 0, 0);
        send(msg);
    }

    /**
     * Only sets a flag, read through isCancelRequested; nothing is sent to the client.
     */
    public void requestCancel() {
        cancelRequested = true;
    }

    public boolean isCancelRequested() {
        return cancelRequested;
    }

    public void setProgress(int progress, int maximum) {
        this.progress = progress;
        this.progressMax = maximum;
        // 7: set step progress
        Message msg = Message.obtain(null, 7,
                progress, maximum);
        send(msg);
    }

    public void setText(String text) {
        this.text = text;
        // 3: set text
        Message msg = Message
                .obtain(null, 3, 0, 0);
        Bundle bundle = new Bundle();
        // The text rides in a Bundle under the SYNC_DISPLAY_TEXT name because Message args hold
        // only ints.
        bundle.putString(BundleKey.SYNC_DISPLAY_TEXT.name(), text);
        msg.setData(bundle);
        send(msg);
    }

}
