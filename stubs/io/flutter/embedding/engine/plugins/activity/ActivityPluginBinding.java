// Stand-in for the Flutter engine's ActivityPluginBinding; the project calls none of its members.
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityPluginBinding {
}
