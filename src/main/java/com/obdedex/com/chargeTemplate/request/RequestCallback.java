/*
 * Callback pair for TemplateRequest results: either the parsed value, or a status code with a
 * message.
 */
package com.obdedex.com.chargeTemplate.request;

public interface RequestCallback<T> {
	void onSuccess(T value);
	void onFailure(int stateCode,String info);
}
