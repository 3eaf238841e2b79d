// Stand-in for the Flutter engine's FlutterApplication: a plain Application, nothing more.
package io.flutter.app;

import android.app.Application;

/**
 * Adds nothing to Application here, unlike Flutter's FlutterApplication, whose onCreate starts the
 * Flutter loader's initialisation.
 */
public class FlutterApplication extends Application {
}
