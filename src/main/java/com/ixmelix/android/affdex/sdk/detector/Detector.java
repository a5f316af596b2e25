package com.ixmelix.android.affdex.sdk.detector;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Debug;

import com.ixmelix.android.affdex.sdk.Frame;
import com.ixmelix.android.affdex.sdk.detector.Classifiers.Appearance;
import com.ixmelix.android.affdex.sdk.detector.Classifiers.Emojis;
import com.ixmelix.android.affdex.sdk.detector.Classifiers.Emotions;
import com.ixmelix.android.affdex.sdk.detector.Classifiers.Expressions;

import dagger.ObjectGraph;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.Reader;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.security.auth.x500.X500Principal;

/**
 * Base detector that owns the injection graph and the license helper. Its processor is supplied
 * after construction through setProcessor(), and every setter and getter below delegates to that
 * processor. Classifier and listener calls therefore need a processor to be set first.
 */
abstract public class Detector {
	private final Context context;
	private ObjectGraph objectGraph;
	private BaseProcessor processor;
	private FaceDetectorMode faceDetectorMode;
	private int maxNumFaces;
	private boolean isRunning;
	@Inject LicenseHelper licenseHelper;

	public interface ImageListener {
		/**
		 * @param faces an array list that contains faces present in the frame (empty if no faces are present)
		 * @param rawImage The frame for which listener is invoked.
		 * @param timestamp The frame timestamp.
		 */
		public void onImageResults(List<Face> faces, Frame rawImage, float timestamp);
	}

	public enum FaceDetectorMode {
		/** Optimized to recognize larger faces */
		LARGE_FACES,
		/** Optimized to recognize smaller faces */
		SMALL_FACES,
		/** Use the default face detector. */
		UNKNOWN;

		/** Returns the parameters required for Affdex SDK calls to use the specified face detector */
		AffdexFaceParams toParams(File assetDir, int maxFaces) {
			AffdexFaceParams params;

			// UNKNOWN takes the default branch and gets the same model name as LARGE_FACES. Only
			// SMALL_FACES selects a different one.
			switch (this) {
				case LARGE_FACES:
					params = new AffdexFaceParams(assetDir, "facedet_0.1", maxFaces);
					break;
				case SMALL_FACES:
					params = new AffdexFaceParams(assetDir, "facedet_0.1_emoto", maxFaces);
					break;
				default:
					params = new AffdexFaceParams(assetDir, "facedet_0.1", maxFaces);
					break;
			}
			return params;
		}
	}

	/**
	 * The returned modules are what the object graph is built from in the constructor, and so
	 * decide what licenseHelper is injected with.
	 */
	List<Object> getModules() {
		List<Object> modules = new ArrayList<>();
		modules.add(new DetectorModule(context));
		return modules;
	}

	/**
	 * numFaces is stored unchecked and is passed to the processor only when start() runs. A null
	 * faceDetectorMode is accepted here but rejected by start().
	 */
	Detector(Context context, FaceDetectorMode faceDetectorMode, int numFaces) {
		if (context == null)
			throw new NullPointerException("null context argument provided");
		// Only the application context is kept, so the detector does not hold on to the caller's
		// own Context.
		this.context = context.getApplicationContext();
		// getModules() is called from inside the constructor. An override in a subclass runs
		// before that subclass's own field initializers. context must already be assigned here,
		// because DetectorModule is built from it.
		objectGraph = ObjectGraph.create(getModules().toArray());
		// licenseHelper stays null until this injection, so nothing before this line may touch it.
		objectGraph.inject(this);
		this.faceDetectorMode = faceDetectorMode;
		this.maxNumFaces = numFaces;
	}

	Detector(Context context) {
		// Defaults to the default face detector and a limit of one face.
		this(context, FaceDetectorMode.UNKNOWN, 1);
	}

	public void start() {
		DebugTools.startProfiling(this.context);

		// The license is checked before the face mode is validated or the processor is touched.
		// Any failure it reports therefore comes before anything is started.
		licenseHelper.checkLicense();

		// This guards against a null mode passed to the constructor. It runs after the license
		// check, so a bad license is reported first.
		if (faceDetectorMode == null) {
			throw new IllegalStateException("Unable to start detector with null face detection mode.");
		}
		// The mode and face limit are pushed on every start(), before processor.start(). Values
		// set at construction are applied only at this point, and a processor must already have
		// been supplied through setProcessor().
		processor.setFaceDetectionMode(faceDetectorMode);
		processor.setMaxNumFaces(this.maxNumFaces);
		processor.start();
		// This is set only after processor.start() returns. If starting throws, the detector still
		// reports that it is not running.
		isRunning = true;
	}

	/**
	 * Calling stop() twice, or before start(), throws IllegalStateException instead of being
	 * ignored.
	 */
	public void stop() {
		if (!isRunning) {
			throw new IllegalStateException("must call start() before stop()");
		}
		DebugTools.stopProfiling();
		// The flag is cleared before the processor is stopped. If processor.stop() throws,
		// isRunning() already returns false, and a second stop() will throw IllegalStateException.
		isRunning = false;
		processor.stop();
	}

	protected void reset() {
		// This does nothing when the detector is stopped or has no processor yet, so it may be
		// called at any time.
		if (isRunning && processor != null) {
			processor.reset();
		}
	}

	public boolean isRunning() {
		return isRunning;
	}

	public float getPercentFaceDetected() {
		return processor.getPercentFaceDetected();
	}

	/**
	 * A null path is rejected here, before it reaches the license helper.
	 */
	public void setLicensePath(String licensePath) {
		if (licensePath == null) {
			throw new NullPointerException("licensePath must be non-null");
		}
		licenseHelper.loadLicense(licensePath);
	}

	/**
	 * A null reader is rejected here. Parsing happens immediately, not at start().
	 */
	public void setLicenseStream(Reader licenseReader) {
		if (licenseReader == null) {
			throw new NullPointerException("Reader object must be non-null");
		}
		licenseHelper.parseLicense(licenseReader);
	}

	/**
	 * Face listener to be notified of face detection.
	 */
	public interface FaceListener {
		void onFaceDetectionStarted();

		void onFaceDetectionStopped();
	}

	/**
	 * The face listener will be called when the detector starts and stops detecting a face.
	 * To be notified of when a particular user's face starts and stops being tracked, add a {@link com.ixmelix.android.affdex.sdk.detector.Detector.ImageListener} and monitor
	 * the size of the face array.
	 *
	 * @param faceListener The face listener to be notified when tracking of a face starts and stops.
	 * @see ImageListener
	 * @see #setImageListener(com.ixmelix.android.affdex.sdk.detector.Detector.ImageListener)
	 */
	public void setFaceListener(FaceListener faceListener) {
		processor.setFaceListener(faceListener);
	}

	/**
	 * Set a custom implementation of a {@link com.ixmelix.android.affdex.sdk.detector.Detector.ImageListener}.
	 *
	 * @param i The listener to receive information about incoming image frames.
	 */
	public void setImageListener(ImageListener i) {
		processor.setImageListener(i);
	}

	/**
	 * Toggle detection of expressions.
	 *
	 * @param active will toggle detection of expressions on if set to true, off if set to false
	 */
	public void setDetectAllExpressions(boolean active) {
		// Every expression classifier is switched, including any later added to Expressions, so
		// individual settings made earlier are overwritten.
		for (Expressions expr : Expressions.values()) {
			processor.setDetectClassifier(expr, active);
		}
	}

	/**
	 * Whether this detector will detect the attention expression.
	 *
	 * @return Whether detection of the attention expression is enabled.
	 */
	public boolean getDetectAttention() {
		return processor.getDetectClassifier(Expressions.ATTENTION);
	}

	public void setDetectAttention(boolean active) {
		processor.setDetectClassifier(Expressions.ATTENTION, active);
	}

	/**
	 * Whether this detector will detect the brow furrow expression.
	 *
	 * @return Whether detection of the brow furrow expression is enabled.
	 */
	public boolean getDetectBrowFurrow() {
		return processor.getDetectClassifier(Expressions.BROW_FURROW);
	}

	public void setDetectBrowFurrow(boolean active) {
		processor.setDetectClassifier(Expressions.BROW_FURROW, active);
	}

	/**
	 * Whether this detector will detect the brow raise expression.
	 *
	 * @return Whether detection of the brow raise expression is enabled.
	 */
	public boolean getDetectBrowRaise() {
		return processor.getDetectClassifier(Expressions.BROW_RAISE);
	}

	public void setDetectBrowRaise(boolean active) {
		processor.setDetectClassifier(Expressions.BROW_RAISE, active);
	}

	/**
	 * Whether this detector will detect the chin raise expression.
	 *
	 * @return Whether detection of the chin raise expression is enabled.
	 */
	public boolean getDetectChinRaise() {
		return processor.getDetectClassifier(Expressions.CHIN_RAISE);
	}

	public void setDetectChinRaise(boolean active) {
		processor.setDetectClassifier(Expressions.CHIN_RAISE, active);
	}

	/**
	 * Whether this detector will detect the eye closure expression.
	 *
	 * @return Whether detection of the eye closure expression is enabled.
	 */
	public boolean getDetectEyeClosure() {
		return processor.getDetectClassifier(Expressions.EYE_CLOSURE);
	}

	public void setDetectEyeClosure(boolean active) {
		processor.setDetectClassifier(Expressions.EYE_CLOSURE, active);
	}

	/**
	 * Whether this detector will detect the inner brow raise expression.
	 *
	 * @return Whether detection of the inner brow raise expression is enabled.
	 */
	public boolean getDetectInnerBrowRaise() {
		return processor.getDetectClassifier(Expressions.INNER_BROW_RAISE);
	}

	public void setDetectInnerBrowRaise(boolean active) {
		processor.setDetectClassifier(Expressions.INNER_BROW_RAISE, active);
	}

	/**
	 * Whether this detector will detect the lip corner depressor expression.
	 *
	 * @return Whether detection of the lip corner depressor expression is enabled.
	 */
	public boolean getDetectLipCornerDepressor() {
		return processor.getDetectClassifier(Expressions.LIP_CORNER_DEPRESSOR);
	}

	public void setDetectLipCornerDepressor(boolean active) {
		processor.setDetectClassifier(Expressions.LIP_CORNER_DEPRESSOR, active);
	}

	/**
	 * Whether this detector will detect the lip press expression.
	 *
	 * @return Whether detection of the lip press expression is enabled.
	 */
	public boolean getDetectLipPress() {
		return processor.getDetectClassifier(Expressions.LIP_PRESS);
	}

	public void setDetectLipPress(boolean active) {
		processor.setDetectClassifier(Expressions.LIP_PRESS, active);
	}

	/**
	 * Whether this detector will detect the lip pucker expression.
	 *
	 * @return Whether detection of the lip pucker expression is enabled.
	 */
	public boolean getDetectLipPucker() {
		return processor.getDetectClassifier(Expressions.LIP_PUCKER);
	}

	public void setDetectLipPucker(boolean active) {
		processor.setDetectClassifier(Expressions.LIP_PUCKER, active);
	}

	/**
	 * Whether this detector will detect the lip suck expression.
	 *
	 * @return Whether detection of the lip suck expression is enabled.
	 */
	public boolean getDetectLipSuck() {
		return processor.getDetectClassifier(Expressions.LIP_SUCK);
	}

	public void setDetectLipSuck(boolean active) {
		processor.setDetectClassifier(Expressions.LIP_SUCK, active);
	}

	/**
	 * Whether this detector will detect the mouth open expression.
	 *
	 * @return Whether detection of the mouth open expression is enabled.
	 */
	public boolean getDetectMouthOpen() {
		return processor.getDetectClassifier(Expressions.MOUTH_OPEN);
	}

	public void setDetectMouthOpen(boolean active) {
		processor.setDetectClassifier(Expressions.MOUTH_OPEN, active);
	}

	/**
	 * Whether this detector will detect the nose wrinkle expression.
	 *
	 * @return Whether detection of the nose wrinkle expression is enabled.
	 */
	public boolean getDetectNoseWrinkle() {
		return processor.getDetectClassifier(Expressions.NOSE_WRINKLE);
	}

	public void setDetectNoseWrinkle(boolean active) {
		processor.setDetectClassifier(Expressions.NOSE_WRINKLE, active);
	}

	/**
	 * Whether this detector will detect the smile expression.
	 *
	 * @return Whether detection of the smile expression is enabled.
	 */
	public boolean getDetectSmile() {
		return processor.getDetectClassifier(Expressions.SMILE);
	}

	public void setDetectSmile(boolean active) {
		processor.setDetectClassifier(Expressions.SMILE, active);
	}

	/**
	 * Whether this detector will detect the smirk expression.
	 *
	 * @return Whether detection of the smirk expression is enabled.
	 */
	public boolean getDetectSmirk() {
		return processor.getDetectClassifier(Expressions.SMIRK);
	}

	public void setDetectSmirk(boolean active) {
		processor.setDetectClassifier(Expressions.SMIRK, active);
	}

	/**
	 * Whether this detector will detect the upper lip raise expression.
	 *
	 * @return Whether detection of the upper lip raise expression is enabled.
	 */
	public boolean getDetectUpperLipRaise() {
		return processor.getDetectClassifier(Expressions.UPPER_LIP_RAISE);
	}

	public void setDetectUpperLipRaise(boolean active) {
		processor.setDetectClassifier(Expressions.UPPER_LIP_RAISE, active);
	}

	/**
	 * Toggle detection of emotions.
	 *
	 * @param active Will toggle detection of emotions on if true, off if false.
	 */
	public void setDetectAllEmotions(boolean active) {
		// Every emotion classifier is switched, overwriting individual emotion settings made
		// earlier.
		for (Emotions em : Emotions.values()) {
			processor.setDetectClassifier(em, active);
		}
	}

	/**
	 * Whether this detector will detect the anger emotion.
	 *
	 * @return Whether detection of the anger emotion is enabled.
	 */
	public boolean getDetectAnger() {
		return processor.getDetectClassifier(Emotions.ANGER);
	}

	public void setDetectAnger(boolean active) {
		processor.setDetectClassifier(Emotions.ANGER, active);
	}

	/**
	 * Whether this detector will detect the contempt emotion.
	 *
	 * @return Whether detection of the contempt emotion is enabled.
	 */
	public boolean getDetectContempt() {
		return processor.getDetectClassifier(Emotions.CONTEMPT);
	}

	public void setDetectContempt(boolean active) {
		processor.setDetectClassifier(Emotions.CONTEMPT, active);
	}

	/**
	 * Whether this detector will detect the disgust emotion.
	 *
	 * @return Whether detection of the disgust emotion is enabled.
	 */
	public boolean getDetectDisgust() {
		return processor.getDetectClassifier(Emotions.DISGUST);
	}

	public void setDetectDisgust(boolean active) {
		processor.setDetectClassifier(Emotions.DISGUST, active);
	}

	/**
	 * Whether this detector will detect the engagement emotion.
	 *
	 * @return Whether detection of the engagement emotion is enabled.
	 */
	public boolean getDetectEngagement() {
		return processor.getDetectClassifier(Emotions.ENGAGEMENT);
	}

	public void setDetectEngagement(boolean active) {
		processor.setDetectClassifier(Emotions.ENGAGEMENT, active);
	}

	/**
	 * Whether this detector will detect the fear emotion.
	 *
	 * @return Whether detection of the fear emotion is enabled.
	 */
	public boolean getDetectFear() {
		return processor.getDetectClassifier(Emotions.FEAR);
	}

	public void setDetectFear(boolean active) {
		processor.setDetectClassifier(Emotions.FEAR, active);
	}

	/**
	 * Whether this detector will detect the joy emotion.
	 *
	 * @return Whether detection of the joy emotion is enabled.
	 */
	public boolean getDetectJoy() {
		return processor.getDetectClassifier(Emotions.JOY);
	}

	public void setDetectJoy(boolean active) {
		processor.setDetectClassifier(Emotions.JOY, active);
	}

	/**
	 * Whether this detector will detect the sadness emotion.
	 *
	 * @return Whether detection of the sadness emotion is enabled.
	 */
	public boolean getDetectSadness() {
		return processor.getDetectClassifier(Emotions.SADNESS);
	}

	public void setDetectSadness(boolean active) {
		processor.setDetectClassifier(Emotions.SADNESS, active);
	}

	/**
	 * Whether this detector will detect the surprise emotion.
	 *
	 * @return Whether detection of the surprise emotion is enabled.
	 */
	public boolean getDetectSurprise() {
		return processor.getDetectClassifier(Emotions.SURPRISE);
	}

	public void setDetectSurprise(boolean active) {
		processor.setDetectClassifier(Emotions.SURPRISE, active);
	}

	/**
	 * Whether this detector will detect the valence emotion.
	 *
	 * @return Whether detection of the valence emotion is enabled.
	 */
	public boolean getDetectValence() {
		return processor.getDetectClassifier(Emotions.VALENCE);
	}

	public void setDetectValence(boolean active) {
		processor.setDetectClassifier(Emotions.VALENCE, active);
	}

	/**
	 * Toggle detection of emojis.
	 *
	 * @param active will toggle detection of emojis on if set to true, off if set to false
	 */
	public void setDetectAllEmojis(boolean active) {
		// Every emoji classifier is switched to the same state.
		for (Emojis e : Emojis.values()) {
			processor.setDetectClassifier(e, active);
		}
	}

	/**
	 * Toggle detection of appearance data. Currently includes glasses / no glasses and male / female.
	 *
	 * @param active will toggle detection of appearance on if set to true, off if set to false
	 */
	public void setDetectAllAppearance(boolean active) {
		// Every appearance classifier is switched, which includes gender and glasses.
		for (Appearance a : Appearance.values()) {
			processor.setDetectClassifier(a, active);
		}
	}

	/**
	 * Whether this detector will detect the gender of faces.
	 *
	 * @return Whether detection of a face's gender is enabled.
	 */
	public boolean getDetectGender() {
		return processor.getDetectClassifier(Appearance.GENDER);
	}

	public void setDetectGender(boolean active) {
		processor.setDetectClassifier(Appearance.GENDER, active);
	}

	/**
	 * Whether this detector will detect a face's glasses status.
	 *
	 * @return Whether detection of a face's glasses status is enabled.
	 */
	public boolean getDetectGlasses() {
		return processor.getDetectClassifier(Appearance.GLASSES);
	}

	public void setDetectGlasses(boolean active) {
		processor.setDetectClassifier(Appearance.GLASSES, active);
	}

	/**
	 * Method tracing starts only when profiling is enabled and the package is signed with the
	 * debug certificate. The trace is written under TRACE_FILENAME.
	 */
	static class DebugTools {
		private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");
		final static boolean profilingFlag = false;
		final static String TRACE_FILENAME = "affdex-sdk";

		static boolean isProfilingEnabled() {
			return profilingFlag;
		}

		/**
		 * Determines whether the application was signed with a debug certificate.
		 * <p/>
		 * <p>The method uses the {@link android.content.pm.PackageManager} and the
		 * {@link android.content.Context#getPackageName() package name} of the application to
		 * retrieve its signatures. Each signature is parsed as an X.509 certificate and its
		 * subject DN is compared to {@link #DEBUG_DN}.</p>
		 *
		 * @param context the {@link android.content.Context}.
		 * @return true, if the package was signed with a debug cert, false otherwise
		 */
		private static boolean isDebuggable(Context context) {
			boolean isDebug = false;
			try {
				Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
				CertificateFactory cf = CertificateFactory.getInstance("X.509");

				for (Signature signature : signatures) {
					X509Certificate certificate = (X509Certificate) cf.generateCertificate(
							new ByteArrayInputStream(signature.toByteArray()));

					// Each signature overwrites isDebug, so the break is what keeps a match.
					// Without it, the result would reflect only the last signature in the array.
					isDebug = certificate.getSubjectX500Principal().equals(DEBUG_DN);
					if (isDebug) {
						break;
					}
				}
			} catch (PackageManager.NameNotFoundException | CertificateException e) {
				// A missing package or a signature that does not parse as X.509 counts as not
				// debug-signed rather than failing start().
				return false;
			}
			return isDebug;
		}

		/**
		 * This is called from every stop(), whether or not start() actually began tracing.
		 */
		static void stopProfiling() {
			Debug.stopMethodTracing();
		}

		/**
		 * Starts method tracing if profiling is enabled and the app is signed with a debug certificate.
		 *
		 * @return returns true if profiler is started
		 */
		static boolean startProfiling(Context context) {
			// The cheap flag check comes first, so the package-manager lookup and certificate
			// parsing run only when profiling is enabled.
			if (isProfilingEnabled() && isDebuggable(context)) {
				Debug.startMethodTracing(TRACE_FILENAME);
				return true;
			}
			return false;
		}
	}

	BaseProcessor getProcessor() {
		return processor;
	}

	/**
	 * Must be called before start() and before any listener or classifier setter. Replacing the
	 * processor while running does not stop the old one.
	 */
	void setProcessor(BaseProcessor processor) {
		this.processor = processor;
	}

	private interface VideoListener {
		void onProcessingFinished();
	}

	ObjectGraph getObjectGraph() {
		return objectGraph;
	}

	Context getContext() {
		return context;
	}
}
