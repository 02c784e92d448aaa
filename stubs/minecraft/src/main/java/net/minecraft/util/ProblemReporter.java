// Plain stand-in for Minecraft's ProblemReporter: collects problems met while reading saved data.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;

public class ProblemReporter {
    private final List<String> problems = new ArrayList<>();

    public void report(String problem) {
        problems.add(problem);
    }

    public List<String> problems() {
        return problems;
    }
}
