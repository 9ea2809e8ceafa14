/*
 * Draws a text string into a 320 by 320 transparent bitmap and uploads it as an OpenGL ES 2.0
 * texture. It also builds the shader program and the attribute and uniform locations for sampling
 * that texture over a small quad. initGl compiles and links the two shader sources below and must
 * run on a thread with a current GL context. setText also makes GL calls, so it belongs on that
 * same thread. Each setText replaces the texture and deletes the one before.
 */
package com.dravitor.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextTexture {

    private int program;
    private int positionLocation;
    private int texCoordLocation;
    private int mvpLocation;
    private int stLocation;

	/**
	 * Direct, native-order buffer holding quadVertices: 4 vertices of 5 floats, 4 bytes each, 80
	 * bytes in all.
	 */
	final private FloatBuffer vertexBuffer;
	
    // 2 triangles that form a quad and the texture coordinates 
    final private float[] quadVertices = new float[] {
        // X, Y, Z, U, V            
        -0.2f, -0.2f, 0f, 0f, 0f, 
        0.2f, -0.2f, 0f, 1f, 0f, 
        -0.2f, 0.2f, 0f, 0f, 1f, 
       	0.2f, 0.2f, 0f, 1f, 1f,    
    };

    /**
     * Starts at -12345, which setText treats as meaning there is no texture to delete.
     */
    private int textureId;

    private float[] mvpMatrix = new float[16]; // modelViewProjection matrix
    /**
     * Set to identity in the constructor, so texture coordinates pass through uSTMatrix unchanged.
     */
    private float[] stMatrix = new float [16]; // surfaceTexture matrix
    private float[] scratchVector = new float [4];
    
    private float offsetX = 0f;
    private float offsetY = 0f;
    private Bitmap bitmap = null;
    private String text = "";
    
    public TextTexture() {
        textureId = (-12345);
        vertexBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4).order( ByteOrder.nativeOrder()).asFloatBuffer();
        // position(0) rewinds after the put, so readers start at the first vertex.
        vertexBuffer.put(quadVertices).position(0);
        Matrix.setIdentityM(stMatrix, 0);
    }
    

	/**
	 * Returns the shader handle, or 0 when compilation fails, after logging the info log and
	 * deleting the shader.
	 */
	private int compileShader(int shaderType, String source) {
		int shader = GLES20.glCreateShader(shaderType);
		checkGlError("glCreateShader type=" + shaderType);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			Log.e("TextTexture", "Could not compile shader " + shaderType + ":");
			Log.e("TextTexture", " " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			shader = 0;
		}
		return shader;
	}
	
	/**
	 * Returns 0 if either shader fails to compile or the link fails; checkGlError throws on any GL
	 * error raised by the create and attach calls.
	 */
	private int createProgram(String vertexSource, String fragmentSource) {
		int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);    	
   	 	if (vertexShader == 0) {
   	 		return 0;
   	 	}
   	 	int pixelShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);  
   	 	if (pixelShader == 0) {
   	 		return 0;
   	 	}
        int program = GLES20.glCreateProgram();
        checkGlError("glCreateProgram");
        if (program == 0) {
            Log.e("TextTexture", "Could not create program");
        }
        GLES20.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader");
        GLES20.glAttachShader(program, pixelShader);
        checkGlError("glAttachShader");
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e("TextTexture", "Could not link program: ");
            Log.e("TextTexture", GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        return program;
    }

    public void initGl() {
    	
        // A failure to build the program or to find any of the four names throws here; the
        // location lookups return -1 when a name is not an active attribute or uniform of the
        // linked program.
        program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        
        if (program == 0) {
            throw new RuntimeException("failed creating program");
        }

        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        checkGlError("glGetAttribLocation aPosition");
        if (positionLocation == -1) {
            throw new RuntimeException("Could not get attrib location for aPosition");
        }
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord");
        checkGlError("glGetAttribLocation aTextureCoord");
        if (texCoordLocation == -1) {
            throw new RuntimeException("Could not get attrib location for aTextureCoord");
        }

        mvpLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        checkGlError("glGetUniformLocation uMVPMatrix");
        if (mvpLocation == -1) {
            throw new RuntimeException("Could not get attrib location for uMVPMatrix");
        }
        stLocation = GLES20.glGetUniformLocation(program, "uSTMatrix");
        checkGlError("glGetUniformLocation uSTMatrix");
        if (stLocation == -1) {
            throw new RuntimeException("Could not get attrib location for uSTMatrix");
        }
        
        // Throws if any GL error is still pending after the lookups above.
        checkGlError("glTexParameter");

    }
	/**
	 * Each call generates a new texture and deletes the previous one.
	 */
	public void setText(String text) {
		Log.d("TextTexture", "TEST TextTexture :" + text);
		// The margin serves as both the left x and the baseline y of the text, in pixels.
		int margin = 30;
		int width=320, height=320;
		this.text = text;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);		
		// Fully transparent background, so only the glyphs carry alpha.
		bitmap.eraseColor(0x00000000);		
		Paint paint = new Paint();
		paint.setTextSize(32f);
		paint.setAntiAlias(true);
		paint.setARGB(0xff, 0xff, 0xff, 0xff);
		paint.setTextAlign(Paint.Align.LEFT);
		// Halves the glyph width; text that runs past the 320 pixel bitmap is cut off by the
		// canvas.
		paint.setTextScaleX(0.5f);
		
		canvas.drawText(this.text, margin, margin, paint);
		this.bitmap = bitmap;		
		
		int[] textures = new int[1];
		// Deletes the previous texture before generating a new one, so repeated calls hold only
		// one texture at a time.
		if (textureId != -12345) {
			GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
		}
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Linear filtering for both directions; no mipmaps are generated, so the minification
        // filter must not be a mipmap mode.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Uploads the bitmap as level 0 and leaves the texture bound to GL_TEXTURE_2D.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        
	}
	
    /**
     * Throws on the first pending error, so each call logs at most one error and any others stay
     * queued.
     */
    public void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
        	Log.e("TextTexture", op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }
    
//*****************************************************************************************************************************
//	Shader : Input Position : aPosition, aTextureCoord 
//	                  Uniform : uMVPMatrix, uSTMatrix   
//	                  Varying : vTextureCoord  
//*****************************************************************************************************************************
	
	// Vertex Shader
	static final String VERTEX_SHADER =
			  "uniform mat4 uMVPMatrix;\n"
			+ "uniform mat4 uSTMatrix;\n"
			+ "attribute vec4 aPosition;\n"
			+ "attribute vec4 aTextureCoord;\n"
			+ "varying vec2 vTextureCoord;\n"
			+ "void main() {\n"
			+ "  gl_Position = uMVPMatrix * aPosition;\n"
			+ "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
			+ "}\n";
	
	// Fragment Shader
	static final String FRAGMENT_SHADER =
			  "#extension GL_OES_EGL_image_external : require\n"
					  + "precision mediump float;\n"
			        + "varying vec2 vTextureCoord;\n"
			        + "uniform sampler2D sTexture;\n"
			        + "void main() {\n"
					+ "	vec4 texColor =" +
					 "texture2D(sTexture, vTextureCoord);"
					+ "	gl_FragColor = vec4(texColor.r, texColor.g, texColor.b, texColor.a);"
				+ "}\n";

}
