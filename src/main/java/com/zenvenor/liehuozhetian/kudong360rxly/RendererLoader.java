/*
 * Opens a throwaway GL surface only to read the renderer, vendor, version and extension strings,
 * store them in the "GPUinfo" preferences and finish. MainActivity starts it when no extension
 * list is stored and reads the list back in A_GetExtensions.
 */
package com.zenvenor.liehuozhetian.kudong360rxly;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RendererLoader extends Activity{
	private GLSurfaceView mGLView;
	/**
	 * Static and set in onCreate before the renderer is attached, so the GL thread can use it in
	 * onSurfaceCreated.
	 */
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor editor;

	class ClearRenderer implements GLSurfaceView.Renderer {
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Log.d(MainActivity.TAG, "!!! onSurfaceCreated"); 
            gl.glClearColor(0, 0, 0, 0 );
            
            // onSurfaceCreated runs on the GL thread with a current context, which glGetString
            // needs.
            editor = prefs.edit();		    
		    editor.putString("RENDERER", gl.glGetString(GL10.GL_RENDERER));
		    editor.putString("VENDOR", gl.glGetString(GL10.GL_VENDOR));
		    editor.putString("VERSION", gl.glGetString(GL10.GL_VERSION));
		    editor.putString("EXTENSIONS", gl.glGetString(GL10.GL_EXTENSIONS));   
		    editor.commit();
		    
           // Finishes only after commit, so the stored values survive closing the activity.
           finish();	
        }

        public void onSurfaceChanged(GL10 gl, int w, int h) {
        }

        public void onDrawFrame(GL10 gl) {
            // Clears each frame to the black set above until the activity closes.
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        }
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        prefs = getSharedPreferences("GPUinfo", Context.MODE_PRIVATE);
        
        //get GPU information from renderer
        mGLView = new GLSurfaceView(this);
        mGLView.setRenderer(new ClearRenderer());
        
        setContentView(mGLView);
       
    }

}
