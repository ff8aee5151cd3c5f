/*
 * Renders a BrowserDescriptor as its package name plus its custom-tab flag, as in
 * pkg(customTab=true).
 */
package com.garleza.superapp.auth

import net.openid.appauth.browser.BrowserDescriptor

internal object BrowserDescriptorLabel : (BrowserDescriptor) -> CharSequence {
    override fun invoke(descriptor: BrowserDescriptor): CharSequence =
        "${descriptor.packageName}(customTab=${descriptor.useCustomTab})"
}
