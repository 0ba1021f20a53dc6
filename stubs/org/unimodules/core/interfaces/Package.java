// Stand-in for @unimodules/core's Package (npm-only; its modules run on React Native's JNI runtime, which
// can't load here): one Expo module package.
package org.unimodules.core.interfaces;

public interface Package {
}
