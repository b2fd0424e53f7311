/*
 * Reuses the terms screen's web view and changes only the page it loads, by overriding pageUrl.
 */
package com.talteria.clogisticsdriver.profile.activity;

import com.talteria.clogisticsdriver.wshelper.Url;

/**
 * Shows the privacy policy page from the web service.
 */
public class PrivacyPolicy extends TermsAndConditionActivity {

    @Override
    protected String pageUrl() {
        return Url.DRIVERPRIVACYPOLICY;
    }
}
