// Stand-in of the Atlassian annotation XsrfProtectionExcluded, for the stand-in host; it marks and does nothing.
package com.atlassian.annotations.security;

public @interface XsrfProtectionExcluded {
}
