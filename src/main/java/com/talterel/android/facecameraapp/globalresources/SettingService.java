/*
 * Holds the user's scanning and processing preferences in memory, starting from built-in defaults.
 * It saves them as a YAML key/value map in the app folder and reads them back, either from that
 * YAML file or from an older text format with one "key value" pair per line. The constructor fixes
 * the file location, and readUserSettingsYmlFile loads the file or, when it is absent, writes the
 * current defaults. The setters change only memory, so updateSettingInfo must run before a change
 * reaches disk. installSDK also reinitializes the shared global resources and then reloads the
 * scanner and processor settings from their files.
 */
package com.talterel.android.facecameraapp.globalresources;

import android.os.Environment;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.library.B3DInstaller;
import com.talterel.android.library.B3DInstallerError;
import com.talterel.android.library.HeadProcessorSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SettingService {

	//attention: no space inside the version code.
	private String B3D_VERSION_MAJOR = "2";
	private String B3D_VERSION_MINOR = "0";
	private String B3D_VERSION_REVISION = "2";
	private String B3D_VERSION_STATUS = "a";

	/**
	 * Save-format version parts, kept apart from the app version above; getAppSaveVersion joins
	 * them with dots into "1.2.2.a".
	 */
	private String B3D_SAVE_VERSION_MAJOR = "1";
	private String B3D_SAVE_VERSION_MINOR = "2";
	private String B3D_SAVE_VERSION_REVISION = "2";
	private String B3D_SAVE_VERSION_STATUS = "a";
	/**
	 * The YAML keys for these two flags differ from the field names: they are stored as "name" and
	 * "email".
	 */
	private boolean askForNameAfterScan = true;
	private boolean askForEmailAfterScan = false;

	private boolean alwaysShowTutorialVideo = true;
	private boolean alwaysShowDisconnectionDialogueBox = true;
	private boolean screenLightOn = false;
	private boolean calibrationOn = false;
	private boolean scanningCountdown = true;
	private boolean ringLightAttached = false;

	/**
	 * Mesh resolution flags. getHighestResolution turns them into a single value, and by default
	 * only SD is on.
	 */
	private boolean processLD = false;
	private boolean processSD = true;
	private boolean processHD = false;

	/**
	 * No setter exists for this flag, so it only changes when the YAML file holds an
	 * "uploadToNetworkDrive" entry.
	 */
	private boolean uploadToNetworkDrive = false;

	/**
	 * In YAML both enums are stored by their display strings, such as "FACE+NECK". The older text
	 * format uses the constant names instead, such as "DEGREE270EXT".
	 */
	private ScanningMode scanningMode = ScanningMode.DEGREE270;
	private CameraChoice cameraChoice = CameraChoice.FRONTCAMERA;

	private boolean enhanceByColor = true;
	private boolean enhanceByLandmarks = true;

	/**
	 * Stored under the YAML key "meshSmoothness" and read back with an int cast, so the file must
	 * hold an integer there.
	 */
	private int smoothness = 10;
	File sdcard = Environment.getExternalStorageDirectory();
	File appFolder;
	File userSettingFile;
	/**
	 * Set from the device locale in the constructor, and replaced only by a "languageCode" entry
	 * in the YAML file; no setter exists.
	 */
	private String languageCode;

	private static final String USER_SETTING_YML_FILE_NAME = "userSettings.yml";


	/**
	 * GlobalResources.appFolder must already be set, because the settings file path
	 * is fixed here. The language starts as the device locale's code until a saved "languageCode"
	 * replaces it.
	 */
	public SettingService() {
		appFolder = GlobalResources.appFolder;
		userSettingFile = new File(appFolder, USER_SETTING_YML_FILE_NAME);
		languageCode = Locale.getDefault().getLanguage();
	}

    public boolean getAskForNameAfterScan() {
        return this.askForNameAfterScan;
    }
    public boolean getAskForEmailAfterScan() {
        return this.askForEmailAfterScan;
    }

    public boolean getAlwaysShowTutorialVideo() {
        return this.alwaysShowTutorialVideo;
    }
    public boolean getAlwaysShowDisconnectionDialogueBox() {
    	return this.alwaysShowDisconnectionDialogueBox;
    }

    public ScanningMode getScanningMode() {
        return this.scanningMode;
    }
    public CameraChoice getCameraChoice() { return this.cameraChoice; }

	public boolean getScreenLightOn() {
		return this.screenLightOn;
	}
	public boolean getCalibrationOn() {
		return this.calibrationOn;
	}
	public boolean getScanningCountdown() { return this.scanningCountdown; }

	public boolean getRingLightAttached() { return this.ringLightAttached; }

	public boolean getProcessLD() { return this.processLD; }
	public boolean getProcessSD() { return this.processSD; }
	public boolean getProcessHD() { return this.processHD; }

	public boolean getUploadToNetworkDrive() { return this.uploadToNetworkDrive; }

	public boolean getEnhanceByColor() { return this.enhanceByColor; }
	public boolean getEnhanceByLandmarks() { return this.enhanceByLandmarks; }
	public int getSmoothness() { return this.smoothness; }
	public String getLanguageCode() { return this.languageCode; }

	/**
	 * The initial value is overwritten by every branch. For example, enhanceByColor true and
	 * enhanceByLandmarks false reach the second branch and give ENHANCE_BY_COLOR, while both false
	 * give ENHANCE_NONE.
	 */
	public HeadProcessorSettings.MeshEnhancement getEnhancement() {
		HeadProcessorSettings.MeshEnhancement enhancement = HeadProcessorSettings.MeshEnhancement.ENHANCE_BY_COLOR_AND_LANDMARKS;

		if(enhanceByColor && enhanceByLandmarks) {
			enhancement = HeadProcessorSettings.MeshEnhancement.ENHANCE_BY_COLOR_AND_LANDMARKS;
		} else if (enhanceByColor) {
			enhancement = HeadProcessorSettings.MeshEnhancement.ENHANCE_BY_COLOR;
		} else if (enhanceByLandmarks) {
			enhancement = HeadProcessorSettings.MeshEnhancement.ENHANCE_BY_LANDMARKS;
		} else {
			enhancement = HeadProcessorSettings.MeshEnhancement.ENHANCE_NONE;
		}

		return enhancement;
	}

	public void setAskForNameAfterScan(boolean value) {
		this.askForNameAfterScan = value;
	}

	public void setAskForEmailAfterScan(boolean value) {
		this.askForEmailAfterScan = value;
	}

	public void setScanningMode(ScanningMode value) {
		this.scanningMode = value;
	}

	public void setCameraChoice(CameraChoice value) {
		this.cameraChoice = value;
	}

	public void setAlwaysShowTutorialVideo(boolean value) {
		this.alwaysShowTutorialVideo = value;
	}

	public void setAlwaysShowDisconnectionDialogueBox(boolean value) {
		this.alwaysShowDisconnectionDialogueBox = value;
	}

	public void setScreenLightOn(boolean screenLightOn) {
		this.screenLightOn = screenLightOn;
	}

	public void setCalibrationOn(boolean calibrationOn) {
		this.calibrationOn = calibrationOn;
	}

	public void setScanningCountdown(boolean scanningCountdown) { this.scanningCountdown = scanningCountdown; }

	public void setRingLightAttached(boolean ringLightAttached) { this.ringLightAttached = ringLightAttached; }

	public void setProcessLD(boolean processLD) { this.processLD = processLD; }
	public void setProcessSD(boolean processSD) { this.processSD = processSD; }
	public void setProcessHD(boolean processHD) { this.processHD = processHD; }

	public void setEnhanceByColor(boolean enhanceByColor) { this.enhanceByColor = enhanceByColor; }
	public void setEnhanceByLandmarks(boolean enhanceByLandmarks) { this.enhanceByLandmarks = enhanceByLandmarks; }
	public void setSmoothness(int smoothness) { this.smoothness = smoothness; }

	public enum ScanningMode {
		DEGREE270("FACE"),
		DEGREE270EXT("FACE+NECK");

		private String value;

		private ScanningMode(String value) {
			this.value = value;
		}

		public String toString() {
			return this.value;
		}
	}

	public enum CameraChoice {
		FRONTCAMERA("Front Camera"),
		BACKCAMERA("Back Camera");

		private String value;

		private CameraChoice(String value) {
			this.value = value;
		}

		public String toString() {
			return this.value;
		}
	}

	/**
	 * With the fields above this yields "2.0.2.a", which is why the parts must contain no spaces.
	 */
	public String getB3DAppVersion() {
		return B3D_VERSION_MAJOR + "." + B3D_VERSION_MINOR + "." + B3D_VERSION_REVISION + "." + B3D_VERSION_STATUS;
	}

	public String getAppSaveVersion() {
		return B3D_SAVE_VERSION_MAJOR + "." + B3D_SAVE_VERSION_MINOR + "." + B3D_SAVE_VERSION_REVISION + "." + B3D_SAVE_VERSION_STATUS;
	}

	/**
	 * Checks the highest resolution first. With processLD and processHD both true the result is
	 * HD, and with all three false it is still LD, since LD is the fallback rather than a checked
	 * flag.
	 */
	public HeadProcessorSettings.MeshResolution getHighestResolution() {
		if(this.processHD) {
			return HeadProcessorSettings.MeshResolution.HD;
		} else if(this.processSD) {
			return HeadProcessorSettings.MeshResolution.SD;
		} else {
			return HeadProcessorSettings.MeshResolution.LD;
		}
	}

	/**
	 * Installs into faceCameraFolder with a trailing slash added to the path. The reinitialization
	 * and both settings reloads run whatever error comes back, and the error is only returned to
	 * the caller. initialize runs first so the reloads act on the freshly set-up resources.
	 */
	public B3DInstallerError installSDK() {
		B3DInstallerError error = B3DInstaller.install(GlobalResources.faceCameraFolder.getAbsolutePath() + "/",
															MainActivity.globalResources.activityWrapperService.getActivity());

		MainActivity.globalResources.initialize();
		MainActivity.globalResources.headScannerSettings.loadSettingsFromFile();
		MainActivity.globalResources.headProcessorSettings.loadSettingsFromFile();

		return error;
	}

	/**
	 * Builds a fresh map on every call, so each write replaces the whole file with every persisted
	 * field. Each key here must match a branch in readUserSettingsYmlFile, or the value is logged
	 * as unrecognized on the next read.
	 */
	public void updateSettingInfo() {
        /* write setting info*/
		Map<String, Object> data = new HashMap<String, Object>();

		data.put("name", askForNameAfterScan);
		data.put("email", askForEmailAfterScan);
		data.put("scanningMode", scanningMode.toString());
		data.put("alwaysShow", alwaysShowTutorialVideo);
		data.put("alwaysShowDisconnectionDialogueBox", alwaysShowDisconnectionDialogueBox);

		data.put("ringLightAttachChecked", ringLightAttached);
		data.put("processLD", processLD);
		data.put("processSD", processSD);
		data.put("processHD", processHD);
		data.put("screenLightOn", screenLightOn);

		data.put("uploadToNetworkDrive", uploadToNetworkDrive);

		data.put("enhanceByColor", enhanceByColor);
		data.put("enhanceByLandmarks", enhanceByLandmarks);
		data.put("meshSmoothness", smoothness);
		data.put("calibrationOn", calibrationOn);

		data.put("languageCode", languageCode);
		// Written as a display string, so it must match CameraChoice.FRONTCAMERA.toString() on
		// read to come back as the front camera.
		data.put("cameraChoice", cameraChoice.toString());

		// Targets the same folder and name as userSettingFile, which is the file the reader
		// checks.
		MainActivity.globalResources.diskService.writeYmlFile(appFolder.getAbsolutePath(), USER_SETTING_YML_FILE_NAME, data);
	}

	/**
	 * When the file is missing, the current values (defaults on first launch) are written out so
	 * the file exists afterwards. A null read result returns early and keeps every in-memory
	 * value.
	 */
	public void readUserSettingsYmlFile() {
		if(userSettingFile.exists() == false) {
			updateSettingInfo();
			return;
		}

		Map<String, Object> values = MainActivity.globalResources.diskService.readYmlFile(userSettingFile);
		if (values == null)
			return;

		// A key absent from the file leaves its field at the current value, and an unknown key is
		// only logged. The casts throw ClassCastException when a value has the wrong type, for
		// example a quoted string where a boolean is expected.
		for (String key: values.keySet()) {
			if (key.equals("name")) {
				askForNameAfterScan = (boolean) values.get(key);
			} else if (key.equals("email")) {
				askForEmailAfterScan = (boolean) values.get(key);
			} else if (key.equals("scanningMode")) {
				// An unrecognized scanning mode string leaves the mode unchanged, unlike
				// cameraChoice below, where any value other than the front camera string selects
				// the back camera.
				if (values.get(key).equals(ScanningMode.DEGREE270.toString())) {
					setScanningMode(ScanningMode.DEGREE270);
				} else if (values.get(key).equals(ScanningMode.DEGREE270EXT.toString())) {
					setScanningMode(ScanningMode.DEGREE270EXT);
				}
			} else if (key.equals("cameraChoice")) {
				if (values.get(key).equals(CameraChoice.FRONTCAMERA.toString())) {
					setCameraChoice(CameraChoice.FRONTCAMERA);
				} else {
					setCameraChoice(CameraChoice.BACKCAMERA);
				}
			} else if (key.equals("alwaysShow")) {
				alwaysShowTutorialVideo = (boolean) values.get(key);
			} else if (key.equals("alwaysShowDisconnectionDialogueBox")) {
                alwaysShowDisconnectionDialogueBox = (boolean) values.get(key);
			} else if (key.equals("ringLightAttachChecked")) {
				ringLightAttached = (boolean) values.get(key);
			} else if (key.equals("processLD")) {
				processLD = (boolean) values.get(key);
			} else if (key.equals("processSD")) {
				processSD = (boolean) values.get(key);
			} else if (key.equals("processHD")) {
				processHD = (boolean) values.get(key);
			} else if (key.equals("screenLightOn")) {
				screenLightOn = (boolean) values.get(key);
			} else if (key.equals("uploadToNetworkDrive")) {
				uploadToNetworkDrive = (boolean) values.get(key);
			} else if (key.equals("enhanceByColor")) {
				enhanceByColor = (boolean) values.get(key);
			} else if (key.equals("enhanceByLandmarks")) {
				enhanceByLandmarks = (boolean) values.get(key);
			} else if (key.equals("meshSmoothness")) {
				// The cast unboxes an Integer; a decimal such as 10.5 in the file would fail the
				// cast.
				smoothness = (int) values.get(key);
			} else if (key.equals("calibrationOn")) {
				calibrationOn = (boolean) values.get(key);
			} else if (key.equals("languageCode")) {
				languageCode = (String) values.get(key);
			} else {
				MyLog.error("unrecognized key: " + key);
			}
		}
	}

	/**
	 * Reads the older text format. Only the first two space-separated tokens of each line are
	 * used, and only seven keys are known. A missing file is logged and nothing changes, and this
	 * reader never writes the file.
	 */
	public void readUserSettingsFile(File userFile) {
		if(userFile.exists() == false) {
			MyLog.error("User setting file txt doesn't exist.");
		} else {
			ArrayList<String> strings = MainActivity.globalResources.diskService.readFile(userFile);

			for(String line: strings) {
				// Splits on single spaces. A line made only of spaces yields an empty array, which
				// the length check skips. "name  true" with two spaces yields an empty second
				// token, so the flag becomes false.
				String[] tokens = line.split(" ");

				if(tokens.length >= 1) {
					String id = tokens[0];

					if(id.equals("name")) {
						if(tokens.length >= 2) {
							// Only the exact text "true" turns the flag on; "True" or "1" turn it
							// off.
							if(tokens[1].equals("true")) {
								this.askForNameAfterScan = true;
							} else {
								this.askForNameAfterScan = false;
							}
						}
					} else if(id.equals("email")) {
						if(tokens.length >= 2) {
							if(tokens[1].equals("true")) {
								this.askForEmailAfterScan = true;
							} else {
								this.askForEmailAfterScan = false;
							}
						}
					} else if(id.equals("scanningMode")) {
						if(tokens.length >= 2) {
							// Matches the constant names, not the "FACE" display strings used by
							// the YAML reader. An unknown mode is logged and the current mode is
							// kept.
							if(tokens[1].equals("DEGREE270")) {
								setScanningMode(ScanningMode.DEGREE270);
							} else if(tokens[1].equals("DEGREE270EXT")) {
								setScanningMode(ScanningMode.DEGREE270EXT);
							} else {
								MyLog.error("Do not support Scanning Mode: " + tokens[1]);
							}
						}
					} else if(id.equals("cameraChoice")) {
						if(tokens.length >= 2) {
							// Any second token other than "FRONTCAMERA", including a misspelling,
							// selects the back camera.
							if(tokens[1].equals("FRONTCAMERA")) {
								setCameraChoice(CameraChoice.FRONTCAMERA);
							} else {
								setCameraChoice(CameraChoice.BACKCAMERA);
							}
						}
					} else if(id.equals("alwaysShow")) {
						if(tokens.length >= 2) {
							if(tokens[1].equals("true")) {
								this.alwaysShowTutorialVideo = true;
							} else {
								this.alwaysShowTutorialVideo = false;
							}
						}
                    } else if(id.equals("alwaysShowDisconnectionDialogueBox")) {
                        if(tokens.length >= 2) {
                            if(tokens[1].equals("true")) {
                                this.alwaysShowDisconnectionDialogueBox = true;
                            } else {
                                this.alwaysShowDisconnectionDialogueBox = false;
                            }
                        }
					} else if(id.equals("ringLightAttachChecked")) {
						if(tokens.length >= 2) {
							if(tokens[1].equals("true")) {
								ringLightAttached = true;
							} else {
								ringLightAttached = false;
							}
						}
					} else {
						// Unknown ids go to the normal log rather than the error log, and the
						// remaining lines are still processed.
						MyLog.log("unrecognized id: " + id);
					}
				}
			}
		}
	}

}
