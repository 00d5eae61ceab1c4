package apex.jorje.semantic.compiler.sfdc;

import apex.jorje.semantic.compiler.CompilerStage;

/**
 * A host object handed in with the compiler input, told how a compile advances.
 */
public interface CompilerProgressCallback {
    /**
     * Called by ApexCompiler.compile before stage runs over the code units, with their number.
     */
    void stageStarted(CompilerStage stage, int codeUnitCount);
}
