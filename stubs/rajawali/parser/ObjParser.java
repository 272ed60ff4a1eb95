package rajawali.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import android.content.res.Resources;

import rajawali.BaseObject3D;
import rajawali.materials.TextureManager;

/**
 * Stand-in for the 3D library's OBJ parser: reads the vertices ("v x y z") and the faces ("f a b c",
 * triangles, 1-based vertex indices) of a raw resource into one object.
 */
public class ObjParser {
	private final Resources resources;
	private final int resourceId;
	private BaseObject3D parsed;

	public ObjParser(Resources resources, TextureManager textureManager, int resourceId) {
		this.resources = resources;
		this.resourceId = resourceId;
	}

	public void parse() {
		ArrayList<Float> v = new ArrayList<Float>();
		ArrayList<Integer> f = new ArrayList<Integer>();
		BufferedReader in = new BufferedReader(new InputStreamReader(resources.openRawResource(resourceId)));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				String[] p = line.trim().split("\\s+");
				if (p[0].equals("v") && p.length >= 4) {
					for (int i = 1; i <= 3; i++)
						v.add(Float.parseFloat(p[i]));
				} else if (p[0].equals("f") && p.length >= 4) {
					// a polygon becomes a fan of triangles
					for (int i = 2; i + 1 < p.length; i++) {
						f.add(vertexIndex(p[1]));
						f.add(vertexIndex(p[i]));
						f.add(vertexIndex(p[i + 1]));
					}
				}
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		float[] vertices = new float[v.size()];
		for (int i = 0; i < vertices.length; i++)
			vertices[i] = v.get(i);
		int[] indices = new int[f.size()];
		for (int i = 0; i < indices.length; i++)
			indices[i] = f.get(i);
		parsed = new Parsed(vertices, indices);
	}

	private static int vertexIndex(String corner) {
		return Integer.parseInt(corner.split("/")[0]) - 1;
	}

	public BaseObject3D getParsedObject() {
		return parsed;
	}

	private static class Parsed extends BaseObject3D {
		Parsed(float[] vertices, int[] indices) {
			setData(vertices, null, null, null, indices);
		}
	}
}
