/*
 * Records short bursts of microphone audio on a timer, runs each burst through a native classifier
 * and broadcasts the averaged results as an intent. start() copies and loads the native library
 * once per process and creates the state receiver. It then reads the run interval from the options
 * and starts a polling timer that waits for ModelInstaller to report the model files installed.
 * When they are, the poll is cancelled, the classifier is built from the model path, and an
 * AudioProcessingThread runs at once and then on every interval tick. stop() cancels whichever
 * timer is current and unregisters the receiver.
 */
package com.intel.context.provider.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.option.audio.IntervalAllPlat;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.cxx.cdf.ISystem;
import com.intel.context.provider.audio.classifier.AudioStateReceiver;
import com.intel.context.timer.AlarmTimer;
import com.intel.context.timer.ExpiryCallback;
import com.intel.context.timer.TimerException;
import com.intel.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AlternativeAudioProvider implements IStateProvider {
	public AlternativeAudioProvider(ISystem sys)
	{
		system = sys;
	}
	
	static final String TAG = "com.intel.context.provider.audio.b";
	/**
	 * Static, so the library is copied and loaded at most once per process; it stays true when
	 * loading throws, so a later start() tries again.
	 */
	private static boolean needsLibraryCopy = true;
	
	AlarmTimer scheduler;
	private IProviderPublisher publisher = null;
	/**
	 * Seconds between classification runs, going by the check in start(); the option's mode
	 * replaces it and it must be at least 20.
	 */
	long interval = 3600; 
	Classifier classifier;
	private static AlternativeAudioProvider instance;
	
	private AudioStateReceiver nativeProvider;
	Context context;
	private ISystem system;
	
	@Override
	public void start(final Context context, IProviderPublisher publisher, final Bundle option) throws ContextProviderException 
	{	
		instance = this;
		this.context = context;
		this.publisher = publisher;
		if (context == null)
		{
			throw new ContextProviderException("Context cannot be null");
		}
				
		Utils.checkPermission(context, android.Manifest.permission.RECORD_AUDIO);
		
		if(needsLibraryCopy )
		{
			String libName = "libClassifier";

			// Looked up as a class-path resource under the device's primary ABI, e.g.
			// /assets/x86/libClassifier, then written to the app's private files directory with a
			// .so suffix.
			String path = "/assets/" + android.os.Build.CPU_ABI + "/" + libName;
			
			InputStream libClassifier = instance.getClass().getResourceAsStream(path);
			
			//---COPY THE LIBRARY TO FILES----
			if( libClassifier != null)
			{
				try
				{
					String name = libName + ".so";
					FileOutputStream fOutput = context.getApplicationContext().openFileOutput(name, Context.MODE_PRIVATE);

					try {
						copyStream(libClassifier, fOutput);
						fOutput.flush();
					} finally {
						fOutput.close();
					}
				}catch (Exception e)
				{
					Log.e(TAG, "library not found");
				}
				finally
				{
					try {
						libClassifier.close();
					} catch (IOException e) {
						Log.e(TAG, "library stream close failed");
					}
				}
			}
			
			// load the classifier
			try
			{
				// absolute path to the library
				String libraryPath = context.getFilesDir().getAbsolutePath();
				// Loads from the files directory even when no resource was found, so a copy left
				// by an earlier start can still be used; a link error aborts start().
				system.load(libraryPath + File.separator + libName + ".so");
			}
			catch (UnsatisfiedLinkError e)
			{
				throw new ContextProviderException(e.getMessage());
			}
			
			needsLibraryCopy = false;
		}
		
		try {
			nativeProvider = new AudioStateReceiver(publisher, context);
		} catch (Exception e1) {
			throw new ContextProviderException("Error enabling provider.");
		}
		
		if(option != null) {
			try {
				JSONObject jObject = new JSONObject(option.getString("option"));
				int mode = jObject.getInt("mode");
				// mode indexes IntervalAllPlat.values(); an out-of-range mode raises
				// ArrayIndexOutOfBoundsException and is reported as invalid settings.
				interval = IntervalAllPlat.values()[mode].getTimeInterval();
				if (interval < 20) {
					// The receiver created above is unregistered before each rejection so it does
					// not stay registered after a failed start.
					nativeProvider.unregister();
					throw new ContextProviderException("Interval setting must be greater than 19 seconds.");
				}
				
			} catch (JSONException | ArrayIndexOutOfBoundsException | NullPointerException e) {
				Log.e(TAG, "Settings has an invalid type");
				nativeProvider.unregister();
				throw new ContextProviderException("Settings has an invalid type");
			}
		 }
		
		scheduler = new AlarmTimer(context);
		try{
			// Polls every 1 unit, the same unit as interval, until the model is installed; the
			// callback then swaps this timer for one that fires every interval.
			scheduler.startRepeating(1, new ExpiryCallback() {
				@Override
				public void onExpired() {
					if(ModelInstaller.isInstalled())
					{
						try
						{
							scheduler.cancel();
						}
						catch(Exception e)
						{
							Log.e(TAG, "finishModelFiles failed");
						}

						String model = ModelInstaller.getModelPath(context);
						// The classifier must exist before any AudioProcessingThread starts,
						// because the thread reads owner.classifier.
						classifier = new Classifier(model, 64, 10);
						new AudioProcessingThread().start();

						scheduler = new AlarmTimer(context);

						try{
							scheduler.startRepeating(interval, new ExpiryCallback() {
								@Override
								public void onExpired() {
									if(ModelInstaller.isInstalled())
									{
										new AudioProcessingThread().start();
									}
								}
							});
						}catch (Exception e)
						{
							Log.e(TAG, "callAsynchronousTask failed");
						}
					}
				}
			});
		}catch(TimerException ex)
		{
			Log.e(TAG, "Error");
		}
		
		// Installation may finish on a background thread; the polling timer picks that up through
		// isInstalled().
		if(!ModelInstaller.isInstalled())
		{
			ModelInstaller mi = new ModelInstaller();
			mi.checkAndInstall(context);
		}
	}

	private static void copyStream(final InputStream in, final OutputStream out) throws IOException {
		final byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}
	
	@Override
	public void stop() 
	{	
		if(scheduler != null)
		{
			try
			{
				scheduler.cancel();
			}
			catch(Exception e)
			{
				Log.e(TAG, "stop failed");
			}
		}
		
		nativeProvider.unregister();
		nativeProvider = null;
	}
	
	final class AudioProcessingThread extends Thread {
		
		/**
		 * bufferF takes each read of up to 1024 samples, buffer2F assembles one 8192-sample frame,
		 * and buffer3F is the copy passed to the classifier.
		 */
		private short[] bufferF = new short[8192];
		private short[] buffer2F = new short[8192];
		private short[] buffer3F = new short[8192];
		private int	classResult;
		private AudioRecord recorder;
		private AlternativeAudioProvider owner;
		private boolean running = false;
		
		private int[] classResults = new int[4];
		private Double speech = 0.0;
		
		/**
		 * Only the first four scores read into st feed softmaxPercentages and classResults.
		 */
		private float[] st = new float[7];
		private float[] pred = new float[1024];
		private int[] par = new int[1024];
		
		private Intent result = new Intent("com.intel.ixr.audio.UPDATE_AUDIO");
		  
		@Override
		protected void finalize() throws Throwable {
			super.finalize();
		}

		/**
		 * The constructor.
		 */
		public AudioProcessingThread() {
			super("AudioProcessingService-Updater");
			owner = AlternativeAudioProvider.this;
		}
		
		public void destroy() {
			// Thread.destroy() is gone from current JDKs; on Android it only threw this.
			throw new UnsupportedOperationException();
		}

		@Override
		public void run() {

			if (running == true) {
				return;
			}
			running = true;
			try {
				// Android Thread Priorities
				//  -20 high
				//   19 low
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

				// 8 kHz, mono, 16-bit PCM
				int minBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				
				int startReadingPos = 0;
				recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 20);

				//startRecording
				recorder.startRecording();
				int subSamples = 0;
				// One run is ten frames of 8192 samples, about 1.024 s each at 8 kHz.
				while (subSamples < 10) {
					int readReturnValue = recorder.read(bufferF, 0, 1024);
					startReadingPos += readReturnValue;
					// startReadingPos counts the samples gathered for the current frame. With full
					// 1024-sample reads, reads one to seven land here. The eighth brings it to
					// 8192 and takes the else branch, which copies only what fits, so samples past
					// the frame end are dropped.
					if (startReadingPos < 8192) { 
						System.arraycopy(bufferF, 0, buffer2F, startReadingPos - readReturnValue, readReturnValue);
					} else {
						System.arraycopy(bufferF, 0, buffer2F, startReadingPos - readReturnValue, 8192
								- (startReadingPos - readReturnValue));
						System.arraycopy(buffer2F, 0, buffer3F, 0, 8192);

						classResult = owner.classifier.classify(buffer3F);
						
						owner.classifier.readScores(st);
						
						owner.classifier.readPitches(pred);
						
						owner.classifier.readChunkResults(par);
						int[] sr = softmaxPercentages(st);
						
						for(int c =0; c < classResults.length;c++)
						{
							classResults[c] += sr[c];
						}
						
						// Example: a classResult of 32 adds 50; the total over ten frames is
						// divided by 10 below.
						if(classResult > 0)
						{
							speech += ((classResult/(double)64) * 100);
						}
						
						subSamples ++;
						// the next frame is filled from the beginning
						startReadingPos = 0;
					}
				}
				
				recorder.stop();
				recorder.release();
				
				for(int i = 0; i < classResults.length; i++)
				{
					// Integer division truncates, e.g. a summed percentage of 257 becomes 25.
					classResults[i] = classResults[i]/10;
				}
				speech = speech/10.0;
	            
	            result.putExtra("com.intel.ixr.audio.UPDATE_AUDIO_SPEECHACTIVITY", speech.intValue());
	            result.putExtra("com.intel.ixr.audio.UPDATE_AUDIO_CLASSIFIER_RESULT", classResults);
	            owner.context.sendBroadcast(result);
	            
	    		running = false;
			} catch (Exception e) {
				Log.e(TAG, "takeSample failed");
				if (recorder != null) {
					recorder.release();
				}
			}
		}
		
		/*Used to change raw values into what you can understand better*/
		private int[] softmaxPercentages(float[] rawValues) {
			
			int[] values = new int[4];
			// Subtracting the largest of the first four scores keeps exp() from overflowing
			// without changing the result.
			double offset = rawValues[0];
			for (int i = 1; i < 4; i++)
			   if (rawValues[i] > offset)
			      offset = rawValues[i];
			
			double sum = 0.0;
			for (int i = 0; i < 4; i++)
			   sum += Math.exp(rawValues[i] - offset);

			// where the log term is calculated as:
			//      log = log(sum) + offset
			// then for each term you can compute:
			double scale = offset + Math.log(sum);
			// Each value is exp(x minus log-sum-exp) as a percentage truncated to int; four equal
			// scores give 25 each, and truncation can leave the total below 100.
			for (int i = 0; i < values.length; i++)
			   values[i] = Double.valueOf(Math.exp(rawValues[i] - scale) * 100).intValue();
			
			return values;
		}
	}
}
