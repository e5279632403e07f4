package com.quanetix.android.ubapl.record;

/**
 * Outcome of loading record data.
 */
public enum LoadState {
  /**
   * Record data has not been loaded.
   */
  not_loaded,

  /**
   * State records a failure to load record data.
   */
  load_failure,

  /**
   * State records a successful load operation.
   */
  load_success,
}
