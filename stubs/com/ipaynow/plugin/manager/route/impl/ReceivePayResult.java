/*
 * Stand-in for the Ipaynow payment SDK (billing is not rebuilt): receives a payment's result.
 */
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {

    void onIpaynowTransResult( ResponseParams responseParams );
}
