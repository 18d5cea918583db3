package com.garmevex.sjhfz.ui.activity.agreement

import com.garmevex.sjhfz.utils.AgreementUtil

/**
 * 隐私政策: the page AgreementUtil gives for this build.
 */
class PrivateActivity : ClauseActivity() {

    override fun pageTitle() = "隐私政策"

    override fun pageUrl() = AgreementUtil.getPrivate(this)
}
