package com.android.dazhihui.ui.delegate.screen.Appropriateness;

final class SmsCodeVerifier$1 implements Runnable {
    final SmsCodeVerifier verifier;

    SmsCodeVerifier$1(SmsCodeVerifier _verifier) {
        this.verifier = _verifier;
    }

    // Ticks the code button's countdown, then re-enables it once time runs out
    @Override
    public final void run() {
        if (this.verifier.remainingTime > 0) {
            // remainingTime / 1000 is whole seconds: 60000 shows 60 and 1000 shows 1. 0 is never
            // shown, because that tick resets instead.
            verifier.dialog.setCodeButton(-5658199, false, "请稍候" + verifier.remainingTime / 1000 + "'");
            verifier.handler.postDelayed(this, verifier.tickInterval);
            // Decremented after scheduling. When it reaches 0, the next tick re-enables the button
            // and restores 60000.
            verifier.remainingTime = verifier.remainingTime - verifier.tickInterval;
        } else {
            // Stops any further queued tick, so the ticker ends until startCountdown posts it
            // again.
            verifier.handler.removeCallbacks(verifier.countdownTask);
            verifier.remainingTime = 60000;
            verifier.dialog.setCodeButton(-13421773, true, "获取验证码");
        }
    }
}
