/*
 * Filename filter that accepts only names beginning with one fixed dot-prefixed marker, so a
 * directory listing yields just the writer's files.
 */
package app.metrics;

import java.io.File;
import java.io.FilenameFilter;

final class AgentFileFilter implements FilenameFilter {
    final FileWriter owner;

    AgentFileFilter(FileWriter writer) {
        this.owner = writer;
    }

    @Override
    public final boolean accept(File dir, String name) {
        return name.startsWith(".flurryagent.");
    }
}
