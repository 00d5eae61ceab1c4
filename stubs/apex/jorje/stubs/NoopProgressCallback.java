package apex.jorje.stubs;

import apex.jorje.semantic.compiler.CompilerStage;
import apex.jorje.semantic.compiler.sfdc.CompilerProgressCallback;

/**
 * Stands in for the org's CompilerProgressCallback: ignores the progress reports.
 */
public class NoopProgressCallback implements CompilerProgressCallback {
    @Override
    public void stageStarted(CompilerStage stage, int codeUnitCount) {
    }
}
