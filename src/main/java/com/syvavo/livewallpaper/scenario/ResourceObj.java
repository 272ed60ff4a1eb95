/*
 * Parses a raw OBJ resource, named by this object's name, into a Rajawali 3D object using the
 * given texture manager. Each call parses again and replaces the stored object.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.Context;

import rajawali.BaseObject3D;
import rajawali.materials.TextureManager;
import rajawali.parser.ObjParser;

/**
 * Loaded from resources
 * 
 */
public class ResourceObj extends AbstractObj {

	public ResourceObj() {
	}

	public ResourceObj(String name) {
		super(name);
	}

	@Override
	public BaseObject3D loadObj(Context context, TextureManager textureManager) {
		// Trimming lets a name with surrounding spaces still match; an unknown name yields
		// identifier 0.
		int identifier = context.getResources().getIdentifier(context.getPackageName() + ":raw/" + this.getName().trim(), null, null);
		ObjParser objParser = new ObjParser(context.getResources(), textureManager, identifier);
		objParser.parse();
		this.setObject(objParser.getParsedObject());
		return this.getObject();
	}
}
