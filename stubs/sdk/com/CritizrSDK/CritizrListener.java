/* Stand-in for the Critizr feedback SDK's listener (com.CritizrSDK), which no registry serves. */
package com.CritizrSDK;

public interface CritizrListener {
    void onFeedbackSent();

    void onRatingResult(double rating);

    void onRatingError();
}
