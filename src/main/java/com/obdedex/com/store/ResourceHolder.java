/*
 * Mutable wrapper holding one ResourceData in a public field, which may be null.
 */
package com.obdedex.com.store;

import com.obdedex.com.editor.resource.model.ResourceData;

/**
 * 资源实体的容器
 */
public class ResourceHolder {
	public ResourceData resource;

	public ResourceHolder() {
	}

	public ResourceHolder(ResourceData r) {
		resource = r;
	}
}
