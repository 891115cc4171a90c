package com.evvivo.common.permission;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * The SDK's permission handling, shared by all SDK instances.
 */
@PublicApi
public class PermissionManager {
}
