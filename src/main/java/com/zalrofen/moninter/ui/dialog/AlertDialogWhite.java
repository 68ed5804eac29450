/*
 * Shows a white alert dialog with an optional title, an HTML message, an optional link line and
 * cancel and continue buttons. Callers create the fragment, call the setters, then show it. Every
 * setting is read once, inside onCreateDialog, so a value changed after the dialog is built has no
 * effect on it. Each button dismisses the dialog unless the caller supplies a listener, which then
 * replaces the dismissal. An instance restored from saved state closes itself at once, because
 * none of its settings are kept in the bundle.
 */
package com.zalrofen.moninter.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.utils.UIUtils;

import java.util.Locale;

public class AlertDialogWhite extends DialogFragment {
    protected String title;
    protected String message;
    protected View root;
    protected TypefaceTextView messageView;
    protected TypefaceTextView titleView;
    protected TypefaceTextView lnkView;
    /**
     * When true the link line is shown, and tapping it opens a second dialog of this same class.
     */
    protected boolean showLnk = false;
    protected TypefaceTextView cancelButton;
    protected TypefaceTextView continueButton;
    protected boolean continueButtonVisible = true;
    protected boolean cancelButtonVisible = true;
    protected boolean continueButtonBackgroundVisible = true;
    protected String positiveButtonText;
    protected String negativeButtonText;
    protected boolean hideButtonIcons;
    /**
     * Any value outside 0 to 2 leaves the message gravity from the layout untouched.
     */
    protected int mainTextAlignment = 0;
    /**
     * Message size in sp, where 0 keeps the size from the layout; setMainTextSize(18) gives 18sp
     * text.
     */
    protected int mainTextSize = 0;

    protected LinearLayout generalLayout;
    protected View.OnClickListener generalLayoutListener;
    protected View.OnClickListener continueClickListener;
    protected View.OnClickListener cancelClickListener;

    /**
     * Being cancelable lets the back key close the dialog; touches outside are turned off
     * separately in onCreateDialog.
     */
    public AlertDialogWhite() {
        super();
        this.setCancelable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated instance, for example after rotation, no longer has its title, message or
        // listeners, so it is dismissed rather than shown empty.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        return result;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public void setPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public void setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
    }

    public boolean isHideButtonIcons() {
        return hideButtonIcons;
    }

    public void setHideButtonIcons(boolean hideButtonIcons) {
        this.hideButtonIcons = hideButtonIcons;
    }

    public void setMainTextGravity(int pos) {
        //gravity : 0 right - 1 left - 2 center
        mainTextAlignment = pos;
    }

    public void setMainTextSize(int pos) {
        mainTextSize = pos;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The message is parsed as HTML when the dialog is built, so tags such as <br> become line
     * breaks and a literal < or & must be escaped.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setContinueButtonVisibility(boolean visible) {
        continueButtonVisible = visible;
    }

    public void setCancelButtonVisibility(boolean visible) {
        cancelButtonVisible = visible;
    }

    public void setContinueButtonBackgroundVisibility(boolean visible) {
        continueButtonBackgroundVisible = visible;
    }

    public View.OnClickListener getContinueClickListener() {
        return continueClickListener;
    }

    /**
     * A listener given here replaces the default dismiss, so it has to call dismiss() itself if
     * the dialog should close.
     */
    public void setContinueClickListener(View.OnClickListener continueClickListener) {
        this.continueClickListener = continueClickListener;
    }

    public View.OnClickListener getCancelClickListener() {
        return cancelClickListener;
    }

    public void setCancelClickListener(View.OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    public void setLinkVisible(boolean bool) {
        showLnk = bool;
    }

    public TypefaceTextView getMessageView() {
        return messageView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the whole dialog from the current fields: it inflates the layout, applies text,
        // alignment, size and visibility, wires the buttons, then sizes the window for the screen.
        Dialog dialog = new Dialog(getActivity(), R.style.AlertDialog);

        root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_alert_white, null);

        messageView = (TypefaceTextView) root.findViewById(R.id.alert_dialog_message);
        titleView = (TypefaceTextView) root.findViewById(R.id.alert_dialog_title);
        lnkView = (TypefaceTextView) root.findViewById(R.id.alert_dialog_lnk);
        // The link opens a nested dialog that lists programs and services, left-aligned, with a
        // single ok button that closes only that nested dialog. The host activity must be a
        // BaseActivity or the cast fails.
        lnkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialogWhite dialog = new AlertDialogWhite();
                dialog.setTitle("Programmes et services d'Epicerio");
                dialog.setMessage("- epicerio.example et son application mobile Mon Epicerio<br>- drive.epicerio.example et ses applications");
                dialog.setMainTextGravity(1);
                dialog.setContinueButtonVisibility(true);
                dialog.setCancelButtonVisibility(false);
                dialog.setPositiveButtonText("ok");
                dialog.setContinueClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                ((BaseActivity) getActivity()).showDialog(dialog);
            }
        });

        switch (mainTextAlignment) {
            case 0:
                messageView.setGravity(Gravity.RIGHT);
                break;
            case 1:
                messageView.setGravity(Gravity.LEFT);
                break;
            case 2:
                messageView.setGravity(Gravity.CENTER);
                break;
        }

        if (mainTextSize != 0)
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mainTextSize);

        if (showLnk) {
            lnkView.setVisibility(View.VISIBLE);
        } else {
            lnkView.setVisibility(View.GONE);
        }

        // An empty or null title or message hides its view instead of leaving blank space.
        if (!TextUtils.isEmpty(title))
            titleView.setText(title);
        else
            titleView.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(message))
            messageView.setText(Html.fromHtml(message));
        else
            messageView.setVisibility(View.GONE);

        cancelButton = (TypefaceTextView) root.findViewById(R.id.alert_dialog_cancel);
        continueButton = (TypefaceTextView) root.findViewById(R.id.alert_dialog_continue);
        // With icons hidden the labels are plain text; default labels come from resources and are
        // upper-cased with French rules, while caller text is used as given.
        if (hideButtonIcons) {
            cancelButton.setText(!TextUtils.isEmpty(negativeButtonText) ? negativeButtonText : getString(R.string.dialog_cancel).toUpperCase(Locale.FRANCE));
            continueButton.setText(!TextUtils.isEmpty(positiveButtonText) ? positiveButtonText : getString(R.string.dialog_continue).toUpperCase(Locale.FRANCE));
        } else {
            // Each label gets three leading spaces and an ImageSpan over the first character, so
            // that character is drawn as the icon and the other two spaces separate it from the
            // text. For example, "ok" becomes "   ok" with the check icon at index 0. The default
            // cancel label is upper-cased with the device locale, and the default ok label is not
            // upper-cased.
            Spannable text = new SpannableString(!TextUtils.isEmpty(negativeButtonText) ? "   " + negativeButtonText : "   " + getString(R.string.dialog_cancel).toUpperCase());
            text.setSpan(new ImageSpan(getActivity().getApplicationContext(), R.drawable.ic_cross_red, 0), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            cancelButton.setText(text);

            text = new SpannableString(!TextUtils.isEmpty(positiveButtonText) ? "   " + positiveButtonText : "   " + getString(android.R.string.ok));
            text.setSpan(new ImageSpan(getActivity().getApplicationContext(), R.drawable.ic_check_green, 0), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            continueButton.setText(text);
        }

        continueButton.setVisibility(continueButtonVisible ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(cancelButtonVisible ? View.VISIBLE : View.GONE);
        // Resource id 0 clears the continue button's background, leaving only its text.
        if (!continueButtonBackgroundVisible)
            continueButton.setBackgroundResource(0);

        // Without a caller listener, each button simply dismisses the dialog.
        cancelButton.setOnClickListener(
                cancelClickListener != null ? cancelClickListener : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        continueButton.setOnClickListener(
                continueClickListener != null ? continueClickListener : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        dialog.setContentView(root);
        // Outside touches are ignored, but the back key still cancels because the fragment is
        // cancelable.
        dialog.setCanceledOnTouchOutside(false);

        // On large and extra-large screens the window wraps its content; on smaller screens it
        // spans the full width with content height.
        boolean useMarginForDialogMargins = UIUtils.isXLargeScreen(getActivity())
                || UIUtils.isLargeScreen(getActivity());

        if (useMarginForDialogMargins) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_alert_login_background));

        return dialog;
    }
}
