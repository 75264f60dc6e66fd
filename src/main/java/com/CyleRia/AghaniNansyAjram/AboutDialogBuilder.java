package com.CyleRia.AghaniNansyAjram;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

/**
 * A builder used to create an 'About' dialog. <br>
 * <p>
 * Call {@link #createAboutDialog} to create the dialog. 
 */
final class AboutDialogBuilder {

	/**
	 * Creates the 'About' dialog.
	 * @param context the context.
	 */
    static AlertDialog createAboutDialog(Context context) {
        // The app name is formatted into the title resource, so the title follows the current
        // locale's strings.
        final String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));

        // The same themed wrapper is used for inflation and for the dialog builder, so the layout
        // and the dialog frame share the AboutDialog style.
        final Context themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        final View layout = View.inflate(themedContext, R.layout.about_dialog, null);
        TextView textAppVersion = (TextView) layout.findViewById(R.id.app_version);

        if (textAppVersion != null) {
            final String appVersion = getAppVersion(context);

            // Html.fromHtml lets the resource format string carry markup around the version value.
            textAppVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, appVersion)));
        }

        TextView textAppDeveloper = (TextView) layout.findViewById(R.id.app_developer);

        if (textAppDeveloper != null) {
            // The bold tags take effect only because the text passes through Html.fromHtml below.
            final String developerId = "<b>Sample Developer</b>";

            textAppDeveloper.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, developerId)));

           	textAppDeveloper.setVisibility(View.VISIBLE);
        }

        TextView textBuildVersion = (TextView) layout.findViewById(R.id.build_version);

        if (textBuildVersion != null) {
            textBuildVersion.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));
        }

        TextView textCopyright = (TextView) layout.findViewById(R.id.copyright);

        if (textCopyright != null) {
            textCopyright.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }

        View aboutSeparator = layout.findViewById(R.id.about_separator);

        if (aboutSeparator != null) {
            aboutSeparator.setVisibility(View.VISIBLE);
        }

        View aboutAndromo = layout.findViewById(R.id.about_andromo);

        if (aboutAndromo != null) {
            aboutAndromo.setVisibility(View.GONE);
        }

        View andromoLogo = layout.findViewById(R.id.andromo_logo);

        if (andromoLogo != null) {
            andromoLogo.setVisibility(View.GONE);
        }

        View andromoBanner = layout.findViewById(R.id.andromo_banner);

        if (andromoBanner != null) {
            andromoBanner.setVisibility(View.GONE);
        }

        TextView textCustomText = (TextView) layout.findViewById(R.id.custom_text);

        if (textCustomText != null) {
            textCustomText.setVisibility(View.GONE);
        }

        Analytics.isEnabled();

        View analyticsNotice = layout.findViewById(R.id.analytics_notice);

        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(View.GONE);
        }

        // A null listener on the OK button means a click just dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon);

        return builder.create();
    }

    /**
     * Looks up this app's own package info. If the package is not found, the exception is
     * swallowed and the empty string is returned, so the version line then shows its format with
     * an empty value.
     */
    private static String getAppVersion(Context context) {
        String versionName = "";

        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
            // Ignore.
        }

        return versionName;
    }

} // ================================ End: class ===============================
