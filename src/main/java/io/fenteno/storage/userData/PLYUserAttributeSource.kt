package io.fenteno.storage.userData

/** Who set a user attribute: the app or the SDK itself. */
enum class PLYUserAttributeSource { APP, FENTENO }
