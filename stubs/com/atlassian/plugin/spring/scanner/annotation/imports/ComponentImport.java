// Stand-in of the Atlassian annotation ComponentImport, for the stand-in host; it marks and does nothing.
package com.atlassian.plugin.spring.scanner.annotation.imports;

public @interface ComponentImport {
}
