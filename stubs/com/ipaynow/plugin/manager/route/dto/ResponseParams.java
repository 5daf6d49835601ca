/*
 * Stand-in for the Ipaynow payment SDK (billing is not rebuilt): a payment's result.
 */
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {

    public String respCode;
    public String respMsg;
}
