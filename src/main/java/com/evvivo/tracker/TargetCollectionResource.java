package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

/** @pp.tags target
 * The target collection resources provide access to the actual target collections for
 * 2D ({@link ImageTarget}) and 3D ({@link ObjectTarget}) tracking.
 */
@PublicApi
public interface TargetCollectionResource {

  /**
   * Gets the absolute URL of the target collection as it was passed to the target collection during creation using: {@link TrackerManager#createTargetCollectionResource(String, TargetCollectionResourceLoadingCallback)}
   * @pp.tags target
   * @return The absolute URL of the target collection.
   */
  @PublicApi
  String getURL();

  /**
   * Cancels the current loading progress.
   * @pp.tags target
   */
  @PublicApi
  void cancel();

  /**
   * Check whether the target collection is in any loading state.
   * @pp.tags target
   * @return true if any loading process is currently active.
   */
  @PublicApi
  boolean isLoading();
}
