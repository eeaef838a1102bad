// Stand-in of the Atlassian annotation JiraImport, for the stand-in host; it marks and does nothing.
package com.atlassian.plugin.spring.scanner.annotation.imports;

public @interface JiraImport {
}
