/*
 * Implements the step performed at each compiler stage, applied to one code unit at a time using a
 * shared CompilerContext. Five steps (symbols, parent, member resolve, post-type resolve and
 * references) traverse the unit with a visitor under a new SymbolScope built from the context and
 * the unit. The others call the unit's own parse, validate, additionalValidate or emit method.
 * CompilerStage holds one instance of each class, so that instance, along with any field it has,
 * is shared by every use of its stage.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.SymbolVisitor;
import apex.jorje.semantic.ast.visitor.reference.ReferenceVisitor;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.details.CodeUnitDetailsProvider;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

final class CompilerOperations {
    private CompilerOperations() {
    }

    static class ParseOperation implements CompilerOperation {
        @MemoryProfiled
        @Override
        public void invoke(CompilerContext context, CodeUnit codeUnit) {
            // The hidden-token behaviour comes from the compiler setting captured when the context
            // was built.
            codeUnit.parse(context.getHiddenTokensBehavior());
        }
    }

    static class SymbolsOperation implements CompilerOperation {
        /**
         * This visitor is created once per operation object, and since the enum constant holds
         * that object, the same visitor serves every code unit passed through SYMBOLS.
         */
        private final SymbolVisitor symbolVisitor = new SymbolVisitor();

        @MemoryProfiled
        @Override
        public void invoke(CompilerContext context, CodeUnit codeUnit) {
            // The unit's type is known once it is parsed; the host is told of every valid one.
            if (codeUnit.getType().isResolved()) {
                // Attaching happens before the traversal below; a unit whose type did not resolve
                // is traversed without being attached.
                context.getSymbolResolver().getCompilerService().attachCodeUnit(context.getSymbolResolver(), codeUnit);
            }
            codeUnit.traverse(symbolVisitor, SymbolScope.create(context, codeUnit));
        }
    }

    static class ParentOperation implements CompilerOperation {
        @MemoryProfiled
        @Override
        public void invoke(CompilerContext context, CodeUnit codeUnit) {
            // A new SymbolScope is built on each call to bind the traversal to this unit, while
            // the visitor is the context's single shared instance.
            codeUnit.traverse(context.getParentVisitor(), SymbolScope.create(context, codeUnit));
        }
    }

    static class MemberResolveOperation implements CompilerOperation {
        @MemoryProfiled
        @Override
        public void invoke(CompilerContext context, CodeUnit codeUnit) {
            codeUnit.traverse(context.getMemberResolveVisitor(), SymbolScope.create(context, codeUnit));
        }
    }

    static class PostTypeResolveOperation implements CompilerOperation {
        @MemoryProfiled
        @Override
        public void invoke(CompilerContext context, CodeUnit codeUnit) {
            codeUnit.traverse(context.getPostTypeResolveVisitor(), SymbolScope.create(context, codeUnit));
        }
    }

    static class ValidateOperation implements CompilerOperation {
        @MemoryProfiled
        @Override
        public void invoke(CompilerContext context, CodeUnit codeUnit) {
            // The validation settings are those copied from the compiler into the context.
            codeUnit.validate(context.getSymbolResolver(), context.getValidationSettings());
        }
    }

    static class AdditionalValidateOperation implements CompilerOperation {
        @MemoryProfiled
        @Override
        public void invoke(CompilerContext context, CodeUnit codeUnit) {
            // When the compiler input supplies no additional visitor, this stage does nothing for
            // the unit.
            if (context.getAdditionalPassVisitor() != null) {
                codeUnit.additionalValidate(context.getAdditionalPassVisitor());
            }
        }
    }

    static class ReferencesOperation implements CompilerOperation {
        @MemoryProfiled
        @Override
        public void invoke(CompilerContext context, CodeUnit codeUnit) {
            final TypeInfo type = codeUnit.getType();
            // Both conditions must hold; a user-sourced unit with any recorded error takes the
            // empty branch.
            if (codeUnit.getErrors().isEmpty() && CodeUnitDetailsProvider.isUserSourced(type.getCodeUnitDetails())) {
                // Only calculate references for user-sourced code without errors
                final SymbolScope scope = SymbolScope.create(context, codeUnit);
                // A new visitor per unit means the collected references belong only to this unit.
                final ReferenceVisitor referenceVisitor = new ReferenceVisitor(type, scope.getSymbols());
                codeUnit.traverse(referenceVisitor, scope);
                codeUnit.setReferences(referenceVisitor.getReferences());
                codeUnit.setReferencesForErrorPropagation(referenceVisitor.calculateReferencesForErrorPropagation());
            } else {
                // Setting empty immutable collections means every unit leaves this stage with
                // non-null references, whichever branch it took.
                codeUnit.setReferences(ImmutableList.of());
                codeUnit.setReferencesForErrorPropagation(ImmutableSet.of());
            }
        }
    }

    static class EmitOperation implements CompilerOperation {
        @MemoryProfiled
        @Override
        public void invoke(CompilerContext context, CodeUnit codeUnit) {
            final Emitter emitter = context.getEmitter();
            // The emitter is shared through the context, so it is pointed at this unit first and
            // cleared in finally, even if emit throws, so the next unit never sees a stale one.
            emitter.setCodeUnit(codeUnit);
            try {
                codeUnit.emit(context.getEmitter());
            } finally {
                emitter.setCodeUnit(null);
            }
        }
    }
}
