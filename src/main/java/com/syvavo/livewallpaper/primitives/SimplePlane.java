/*
 * Builds a flat grid mesh of segmentsX by segmentsY cells centred on the origin, lying in the XZ
 * plane for orientation 0 and in the XY plane otherwise. The constructors and update store size,
 * segment counts and orientation in the fields, then call buildGeometry, which turns those fields
 * into vertex, UV, normal, colour and index arrays for setData. update destroys the current
 * Geometry3D and installs a fresh one before rebuilding, so the mesh can take new dimensions.
 */
package com.syvavo.livewallpaper.primitives;

import android.opengl.GLES20;

import rajawali.BaseObject3D;
import rajawali.Geometry3D;

public class SimplePlane extends BaseObject3D {
    protected float width;
    protected float height;
    protected int segmentsX;
    protected int segmentsY;
    protected int orientation;
    

    public SimplePlane() {
        // The default is a 1 by 1 plane on the XZ plane (orientation 0) with 3 by 3 segments; the
        // four-argument constructor uses orientation 1 instead.
        this(1, 1, 0, 3, 3);
    }

    public SimplePlane(float width, float height, int segmentsWidth, int segmentsHeight) {
        this(width, height, 1, segmentsWidth, segmentsHeight);
    }

    public SimplePlane(float width, float height, int orientation, int segmentsWidth, int segmentsHeight) {
        this.width = width;
        this.height = height;
        segmentsX = segmentsWidth;
        segmentsY = segmentsHeight;
        this.orientation = orientation;

        buildGeometry();
    }

    public void update(float width, float height, int orientation, int segmentsWidth, int segmentsHeight) {
        this.width = width;
        this.height = height;
        segmentsX = segmentsWidth;
        segmentsY = segmentsHeight;
        this.orientation = orientation;

        mGeometry.destroy();

        mGeometry = new Geometry3D();

        buildGeometry();
    }
    
    private void buildGeometry() {
        // A grid of n by m cells has (n + 1) * (m + 1) corner vertices, so the default 3 by 3
        // plane gets 16 vertices and 3 * 3 * 6 = 54 indices, two triangles per cell.
        int numVertices = (segmentsX + 1) * (segmentsY + 1);

        // -- create the buffers
        float[] vertices = new float[numVertices * 3];
        float[] uvs = new float[numVertices * 2];
        float[] normals = new float[numVertices * 3];
        float[] colors = new float[numVertices * 4];
        int[] indices = new int[segmentsX * segmentsY * 6];

        // -- generate vertice, uv and normals values
        int index1 = 0;
        int index2 = 0;
        for (int i = 0; i <= segmentsX; i++) {
            for (int j = 0; j <= segmentsY; j++) {
                // Maps i from 0..segmentsX onto -width/2..width/2; with 2 segments and width 4, i
                // = 0, 1, 2 give -2, 0, 2. A segment count of zero makes 0 / 0f here, which is
                // NaN.
                vertices[index1] = ((i / (float) segmentsX) - 0.5f) * width;

                // orientation 0 lays the plane flat on the XZ plane, otherwise on the XY plane
                if (orientation == 0) {
                    vertices[index1 + 1] = 0;
                    vertices[index1 + 2] = ((j / (float) segmentsY) - 0.5f) * height;
                } else {
                    vertices[index1 + 1] = ((j / (float) segmentsY) - 0.5f) * height;
                    vertices[index1 + 2] = 0;
                }

                uvs[index2++] = 1 - i;
                if (j == 1)
                	uvs[index2++] = 0.01f;
                else {
                	uvs[index2++] = 1 - j;
                }

                normals[index1] = 0;
                normals[index1 + 1] = 1;
                normals[index1 + 2] = 0;

                index1 += 3;
            }
        }

        // -- now build the index data
        int numIndices = 0;

        for (int j = 1; j <= segmentsY; j++) {
            for (int i = 1; i <= segmentsX; i++) {
                int a = (segmentsX + 1) * j + i;
                int b = (segmentsX + 1) * j + i - 1;
                int c = (segmentsX + 1) * (j - 1) + i - 1;
                int d = (segmentsX + 1) * (j - 1) + i;

                // Each cell is split along its c-a diagonal into the triangles c, d, a and c, a,
                // b.
                indices[numIndices++] = c;
                indices[numIndices++] = d;
                indices[numIndices++] = a;

                indices[numIndices++] = c;
                indices[numIndices++] = a;
                indices[numIndices++] = b;
            }
        }
        
        // Every vertex gets the opaque RGBA colour (1, 1, 0, 1).
        for (int i = 0; i < numVertices * 4; i += 4) {
            colors[i] = 1;
            colors[i + 1] = 1;
            colors[i + 2] = 0;
            colors[i + 3] = 1;
        }

        setData(vertices, normals, uvs, colors, indices);
    }

    public float getWidth() {
        return width;
    }
    
    @Override
    public void setTransparent(boolean value) {
        mTransparent = value;
        mEnableBlending = value;
        setBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // While transparent, depth writes are off so the plane does not hide objects drawn after
        // it, and blending weights by source alpha.
        mEnableDepthMask = !value;
   }
}
