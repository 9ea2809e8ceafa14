/*
 * Runs one clip's video through MediaCodec into a GL texture and draws it, all on this thread.
 * initGl makes the EGL context current, links the tone shader and wraps an external texture in the
 * SurfaceTexture whose Surface the decoder is then configured with, so initGl must come before
 * configure. decode then feeds extractor samples in and drains frames out. Each rendered buffer is
 * released to the SurfaceTexture, awaited through onFrameAvailable and frameLock, and drawn by
 * drawFrame. finish() and the frame callback may come from other threads; they only touch
 * finishRequested and frameAvailable, while every GL and codec call stays here, up to release.
 */
package com.dravitor.video;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Decodes the video track into a SurfaceTexture and draws each frame on the player's surface at
 * its time relative to startTime, with the color tone applied and the overlay bitmap on top. Sets
 * player.finished when the clip ends or finish() is called, so WatcherThread reports the stop.
 */
class VideoThread extends Thread implements SurfaceTexture.OnFrameAvailableListener {

	final VideoPlayer player;
	/**
	 * volatile so the decode loop and awaitFrame see a finish() made on another thread.
	 */
	private volatile boolean finishRequested = false;
	private final Object frameLock = new Object();
	/**
	 * Guarded by frameLock: onFrameAvailable sets it and awaitFrame consumes it.
	 */
	private boolean frameAvailable = false;

	private EGLDisplay eglDisplay;
	private EGLContext eglContext;
	private EGLSurface eglSurface;
	private int program;
	private int videoTextureId;
	private int overlayTextureId;
	/**
	 * Compared by identity, so only a new Bitmap object is uploaded again. Pixels changed inside
	 * the same object are not re-sent.
	 */
	private android.graphics.Bitmap uploadedOverlay = null;
	private SurfaceTexture surfaceTexture;
	private Surface decoderSurface;
	private final float[] stMatrix = new float[16];
	/**
	 * The three tone rows of four floats each, packed for the uTone[3] uniform.
	 */
	private final float[] toneRows = new float[12];
	private final FloatBuffer vertexBuffer;

	// X, Y, U, V of a quad that fills the surface
	private static final float[] QUAD = {
		-1f, -1f, 0f, 0f,
		1f, -1f, 1f, 0f,
		-1f, 1f, 0f, 1f,
		1f, 1f, 1f, 1f,
	};

	public VideoThread(VideoPlayer player) {
		this.player = player;
		// Four bytes per float in native order, as GL expects of a direct buffer.
		vertexBuffer = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// put moves the position to the end; it is rewound so GL reads from the first vertex.
		vertexBuffer.put(QUAD).position(0);
	}

	/**
	 * Only signals the thread; it releases everything itself and then sets player.finished.
	 */
	public void finish() {
		finishRequested = true;
		// The notify wakes an awaitFrame in progress, so stopping does not wait out its 30 ms.
		synchronized (frameLock) {
			frameLock.notifyAll();
		}
	}

	@Override
	public void onFrameAvailable(SurfaceTexture texture) {
		// This callback may arrive on another thread, which is why the flag is set under the lock.
		synchronized (frameLock) {
			frameAvailable = true;
			frameLock.notifyAll();
		}
	}

	@Override
	public void run() {
		Log.d("PLANB_VIDEOPLAYER", ">>>>> VideoThread is started!!!");
		try {
			// A finish() made before the thread runs skips all setup; release and the finished
			// flag still follow.
			if (!finishRequested) {
				initGl();
				// decoderSurface comes from initGl, so decoded frames go to the SurfaceTexture and
				// not to any buffer read here.
				player.videoDecoder.configure(player.videoFormat, decoderSurface, null, 0);
				player.videoDecoder.start();
				decode();
			}
		} catch (RuntimeException e) {
			Log.d("PLANB_VIDEOPLAYER", "VideoThread is Failed!!! " + e);
		}
		release();
		// finished is set only after release, so whoever reacts to it finds the codec, extractor
		// and EGL objects already freed.
		player.finished = true;
		Log.d("PLANB_VIDEOPLAYER", "VideoThread is Ended!!!");
	}

	private void decode() {
		ByteBuffer[] inputBuffers = player.videoDecoder.getInputBuffers();
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		boolean sawInputEOS = false;
		long firstFrameTime = -1;
		int frames = 0;

		while (!finishRequested) {
			if (!sawInputEOS) {
				// The timeout is 10000 µs (10 ms), so a busy decoder does not block draining
				// output.
				int inputBufIndex = player.videoDecoder.dequeueInputBuffer(10000);
				if (inputBufIndex >= 0) {
					int chunkSize = player.videoExtractor.readSampleData(inputBuffers[inputBufIndex], 0);
					// At the end of the track one empty buffer carries the end-of-stream flag.
					// After that the loop only drains output.
					if (chunkSize < 0) {
						player.videoDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						sawInputEOS = true;
					} else {
						player.videoDecoder.queueInputBuffer(inputBufIndex, 0, chunkSize, player.videoExtractor.getSampleTime(), 0);
						player.videoExtractor.advance();
					}
				}
			}

			int outputBufIndex = player.videoDecoder.dequeueOutputBuffer(info, 10000);
			// Timeouts and the codec's other negative status codes just go around the loop again.
			if (outputBufIndex < 0) {
				continue;
			}
			// Zero-size buffers, such as a bare end-of-stream one, are released without rendering
			// and are not drawn.
			boolean render = info.size != 0;
			if (render) {
				// Frames wait until their time, counted in ms from startTime and from the first frame.
				long frameTime = info.presentationTimeUs / 1000 - player.startTime;
				if (firstFrameTime < 0) {
					firstFrameTime = System.currentTimeMillis() - frameTime;
				}
				long delay = firstFrameTime + frameTime - System.currentTimeMillis();
				if (delay > 0) {
					try {
						sleep(delay);
					} catch (InterruptedException e) {
						// An interrupt during the wait ends the loop as finish() would.
						break;
					}
				}
			}
			// Releasing with render true sends the frame to the SurfaceTexture, which fires
			// onFrameAvailable. This must come before drawFrame waits for it.
			player.videoDecoder.releaseOutputBuffer(outputBufIndex, render);
			if (render) {
				drawFrame();
				frames++;
			}
			// The flag is checked after the last buffer is drawn, so the final frame still shows.
			if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				Log.d("PLANB_VIDEOPLAYER", "VideoPlayer::BUFFER_FLAG_END_OF_STREAM frames:" + frames);
				break;
			}
		}
	}

	private void initGl() {
		eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		// The major and minor version outputs are ignored.
		EGL14.eglInitialize(eglDisplay, new int[2], 0, new int[2], 1);
		int[] configAttribs = {
			EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
			EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE
		};
		EGLConfig[] configs = new EGLConfig[1];
		// Takes the first RGBA8888 ES2 config; the count of matches is not looked at.
		EGL14.eglChooseConfig(eglDisplay, configAttribs, 0, configs, 0, 1, new int[1], 0);
		eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
				new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
		// Without a surface holder the frames are drawn to an offscreen pbuffer of the video's
		// size, so decoding and timing still run.
		if (player.surfaceHolder != null) {
			eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], player.surfaceHolder.getSurface(), new int[] {EGL14.EGL_NONE}, 0);
		} else {
			eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, configs[0],
					new int[] {EGL14.EGL_WIDTH, player.videoWidth, EGL14.EGL_HEIGHT, player.videoHeight, EGL14.EGL_NONE}, 0);
		}
		// From here on every GL call must happen on this thread, where the context is current.
		EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);

		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		int[] linked = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
		if (linked[0] != GLES20.GL_TRUE) {
			throw new RuntimeException("Could not link program: " + GLES20.glGetProgramInfoLog(program));
		}

		int[] textures = new int[2];
		GLES20.glGenTextures(2, textures, 0);
		videoTextureId = textures[0];
		overlayTextureId = textures[1];
		// SurfaceTexture needs an external OES texture; linear filtering smooths scaling to the
		// surface size.
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTextureId);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

		// updateTexImage on this SurfaceTexture must run on this thread, where the context is
		// current.
		surfaceTexture = new SurfaceTexture(videoTextureId);
		surfaceTexture.setOnFrameAvailableListener(this);
		decoderSurface = new Surface(surfaceTexture);
	}

	private int compileShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			throw new RuntimeException("Could not compile shader: " + GLES20.glGetShaderInfoLog(shader));
		}
		return shader;
	}

	/**
	 * Waits a short while for the decoded frame to reach the SurfaceTexture; a late frame is drawn
	 * on the next call.
	 */
	private void awaitFrame() {
		synchronized (frameLock) {
			// The budget is 30 ms. The loop re-waits after a spurious wakeup and ends on a frame,
			// on finish(), or when time runs out.
			long end = System.currentTimeMillis() + 30;
			long left;
			while (!frameAvailable && !finishRequested && (left = end - System.currentTimeMillis()) > 0) {
				try {
					frameLock.wait(left);
				} catch (InterruptedException e) {
					break;
				}
			}
			// The flag is cleared even on a timeout. A callback that comes later sets it again,
			// and the next call returns at once.
			frameAvailable = false;
		}
	}

	private void drawFrame() {
		awaitFrame();
		// Latches the newest decoded frame into videoTextureId.
		surfaceTexture.updateTexImage();
		surfaceTexture.getTransformMatrix(stMatrix);

		// Copies the first four values of each of three rows, so the tone matrix must be at least
		// 3x4.
		float[][] matrix = player.colorTone.getMatrix();
		for (int row = 0; row < 3; row++) {
			System.arraycopy(matrix[row], 0, toneRows, row * 4, 4);
		}
		// Read once, so a change of player.overlay during this draw cannot mix two bitmaps.
		android.graphics.Bitmap overlay = player.overlay;

		int[] size = new int[2];
		// The size is queried each frame, so the viewport follows a resized window surface.
		EGL14.eglQuerySurface(eglDisplay, eglSurface, EGL14.EGL_WIDTH, size, 0);
		EGL14.eglQuerySurface(eglDisplay, eglSurface, EGL14.EGL_HEIGHT, size, 1);
		GLES20.glViewport(0, 0, size[0], size[1]);
		GLES20.glUseProgram(program);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTextureId);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
		// Texture unit 1 is bound only when there is an overlay; otherwise uHasOverlay 0 zeroes
		// whatever the sampler returns.
		if (overlay != null) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTextureId);
			if (overlay != uploadedOverlay) {
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, overlay, 0);
				uploadedOverlay = overlay;
			}
			GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sOverlay"), 1);
		}
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uHasOverlay"), overlay != null ? 1f : 0f);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, stMatrix, 0);
		GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "uTone"), 3, toneRows, 0);

		int position = GLES20.glGetAttribLocation(program, "aPosition");
		int texCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
		vertexBuffer.position(0);
		// The stride is 16 bytes, one vertex of four floats. Position starts at float 0 and the
		// texture coordinate at float 2.
		GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, vertexBuffer);
		GLES20.glEnableVertexAttribArray(position);
		vertexBuffer.position(2);
		GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, vertexBuffer);
		GLES20.glEnableVertexAttribArray(texCoord);
		// Four vertices as a strip make two triangles that cover all of clip space.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		EGL14.eglSwapBuffers(eglDisplay, eglSurface);
	}

	private void release() {
		try {
			// stop throws IllegalStateException when the decoder never started, as after an early
			// finish() or a failed init; release still runs.
			player.videoDecoder.stop();
		} catch (IllegalStateException e) {
			Log.d("PLANB_VIDEOPLAYER", "VideoDecoder was not started");
		}
		player.videoDecoder.release();
		player.videoExtractor.release();
		// decoderSurface is only set once initGl has created surfaceTexture, so both exist
		// together.
		if (decoderSurface != null) {
			decoderSurface.release();
			surfaceTexture.release();
		}
		// GL objects are deleted while the context is still current, before it is unbound and
		// destroyed.
		if (eglDisplay != null) {
			GLES20.glDeleteProgram(program);
			GLES20.glDeleteTextures(2, new int[] {videoTextureId, overlayTextureId}, 0);
			EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			EGL14.eglDestroySurface(eglDisplay, eglSurface);
			EGL14.eglDestroyContext(eglDisplay, eglContext);
			EGL14.eglReleaseThread();
		}
	}

	// The tone is a 3x4 matrix: each output channel is its row's first three weights applied to
	// r, g, b, over 3 (so a diagonal of 3 keeps the color), times the row's fourth value.
	static final String VERTEX_SHADER =
			  "uniform mat4 uSTMatrix;\n"
			+ "attribute vec4 aPosition;\n"
			+ "attribute vec4 aTextureCoord;\n"
			+ "varying vec2 vTextureCoord;\n"
			+ "varying vec2 vOverlayCoord;\n"
			+ "void main() {\n"
			+ "  gl_Position = aPosition;\n"
			+ "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
			+ "  vOverlayCoord = aTextureCoord.xy;\n"
			+ "}\n";

	/**
	 * The toned color is clamped before blending. Then the overlay's alpha mixes in its color, and
	 * the output alpha is forced to 1. Example: c = (0.5, 0.4, 0.2) with row 0 = (3, 0, 0, 2)
	 * gives red 0.5 * 3 * 2 / 3 = 1.0. An overlay texel of alpha 0.25 leaves 75% toned color and
	 * adds 25% overlay color.
	 */
	static final String FRAGMENT_SHADER =
			  "#extension GL_OES_EGL_image_external : require\n"
			+ "precision mediump float;\n"
			+ "varying vec2 vTextureCoord;\n"
			+ "varying vec2 vOverlayCoord;\n"
			+ "uniform samplerExternalOES sTexture;\n"
			+ "uniform sampler2D sOverlay;\n"
			+ "uniform float uHasOverlay;\n"
			+ "uniform vec4 uTone[3];\n"
			+ "void main() {\n"
			+ "  vec3 c = texture2D(sTexture, vTextureCoord).rgb;\n"
			+ "  vec3 toned = vec3(dot(uTone[0].xyz, c) * uTone[0].w, dot(uTone[1].xyz, c) * uTone[1].w,\n"
			+ "      dot(uTone[2].xyz, c) * uTone[2].w) / 3.0;\n"
			+ "  vec4 o = texture2D(sOverlay, vOverlayCoord) * uHasOverlay;\n"
			+ "  gl_FragColor = vec4(mix(clamp(toned, 0.0, 1.0), o.rgb, o.a), 1.0);\n"
			+ "}\n";
}
