package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * Base of every target type. Each matrix comes as a float array for OpenGL, and this interface
 * fixes neither its length nor its layout.
 */
@PublicApi
public interface Target {
    /**
     * You can use this method to read the projection matrix for rendering custom content
     * with native frameworks like OpenGL.
     * @pp.tags target
     */
    @PublicApi
    float[] getProjectionMatrix();

    /**
     * You can use this method to read the view matrix for rendering custom content
     * with native frameworks like OpenGL.
     * @pp.tags target
     */
    @PublicApi
    float[] getViewMatrix();

    /**
     * You can use this method to read the model view projection matrix for rendering custom content
     * with native frameworks like OpenGL.
     * @pp.tags target
     */
    @PublicApi
    float[] getModelViewProjectionMatrix();
}
