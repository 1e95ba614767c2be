/*
 * Subclasses the push SDK's service unchanged, giving the app its own service class.
 */
package com.vellador.lxh.service;

import com.igexin.sdk.PushService;

public class KPushService extends PushService {
}
