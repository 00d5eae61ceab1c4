/*
 * Declares one visit overload per concrete TypeInfo class, so a type can dispatch to the overload
 * matching its own class and get back a result of type T. The nested Default base class routes all
 * ten overloads to a single _default hook, letting a subclass override only the cases it cares
 * about and treat the rest uniformly.
 */
package apex.jorje.semantic.symbol.type.visitor;

import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.FlowInterviewTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.JavaTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;

/**
 * Visitor dispatch methods for concrete type classes.
 */
public interface TypeInfoVisitor<T> {
    T visit(StandardTypeInfo tf);

    T visit(ScalarTypeInfo tf);

    T visit(ModifierOrAnnotationTypeInfo tf);

    T visit(GenericTypeInfo tf);

    T visit(InternalTypeInfo tf);

    T visit(ArgumentTypeInfo tf);

    T visit(JavaTypeInfo tf);

    T visit(SObjectTypeInfo tf);

    T visit(VfComponentTypeInfo tf);

    T visit(FlowInterviewTypeInfo tf);


    /**
     * A visit overload added to the interface also needs an override here; otherwise every
     * concrete subclass of Default has to implement it itself.
     */
    abstract class Default<T> implements TypeInfoVisitor<T> {

        /**
         * Receives the visited object as its common TypeInfo supertype, so the specific class is
         * lost unless the subclass overrides the matching visit method.
         */
        protected abstract T _default(TypeInfo type);

        @Override
        public T visit(StandardTypeInfo tf) {
            return _default(tf);
        }

        @Override
        public T visit(ScalarTypeInfo tf) {
            return _default(tf);
        }

        @Override
        public T visit(ModifierOrAnnotationTypeInfo tf) {
            return _default(tf);
        }

        @Override
        public T visit(GenericTypeInfo tf) {
            return _default(tf);
        }

        @Override
        public T visit(InternalTypeInfo tf) {
            return _default(tf);
        }

        @Override
        public T visit(ArgumentTypeInfo tf) {
            return _default(tf);
        }

        @Override
        public T visit(JavaTypeInfo tf) {
            return _default(tf);
        }

        @Override
        public T visit(SObjectTypeInfo tf) {
            return _default(tf);
        }

        @Override
        public T visit(VfComponentTypeInfo tf) {
            return _default(tf);
        }

        @Override
        public T visit(FlowInterviewTypeInfo tf) {
            return _default(tf);
        }
    }
}
