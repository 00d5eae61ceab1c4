/*
 * Holds the current ASM target, a method, class or field, to which modifier annotations are
 * written. A set overload installs a context, get returns it, and unset clears it. Assertions
 * require the order set, then any number of gets, then unset before the next set. Each context
 * opens a single runtime-visible annotation of the SFDC_MODIFIERS type on first request and reuses
 * it afterwards; only the method context carries a developer name.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;

public class AnnotationVisitor {
    /**
     * Null while no target is installed.
     */
    private VisitorContext visitor;

    AnnotationVisitor() {
    }

    public void set(MethodVisitor visitor, String developerName) {
        // A previous target must have been unset first; this is only checked when assertions are
        // enabled.
        assert this.visitor == null;
        this.visitor = new VisitorContext() {
            private org.objectweb.asm.AnnotationVisitor annotationVisitor;

            @Override
            public org.objectweb.asm.AnnotationVisitor getAnnotationVisitor() {
                // The annotation is opened lazily, so a target that never requests it gets no
                // annotation, and later calls reuse the same visitor so every value lands in one
                // annotation.
                if (annotationVisitor == null) {
                    this.annotationVisitor = visitor.visitAnnotation(InternalTypeInfos.SFDC_MODIFIERS.getTypeSignature(), true);
                }

                return annotationVisitor;
            }

            @Override
            public String getDeveloperName() {
                return developerName;
            }

        };
    }

    public void set(ClassVisitor visitor) {
        assert this.visitor == null;
        this.visitor = new VisitorContext() {
            private org.objectweb.asm.AnnotationVisitor annotationVisitor;

            @Override
            public org.objectweb.asm.AnnotationVisitor getAnnotationVisitor() {
                if (annotationVisitor == null) {
                    this.annotationVisitor = visitor.visitAnnotation(InternalTypeInfos.SFDC_MODIFIERS.getTypeSignature(), true);
                }

                return annotationVisitor;
            }

            @Override
            public String getDeveloperName() {
                // Class and field contexts have no developer name and always report null.
                return null;
            }

        };
    }

    public void set(FieldVisitor visitor) {
        assert this.visitor == null;
        this.visitor = new VisitorContext() {
            private org.objectweb.asm.AnnotationVisitor annotationVisitor;

            @Override
            public org.objectweb.asm.AnnotationVisitor getAnnotationVisitor() {
                if (annotationVisitor == null) {
                    this.annotationVisitor = visitor.visitAnnotation(InternalTypeInfos.SFDC_MODIFIERS.getTypeSignature(), true);
                }

                return annotationVisitor;
            }

            @Override
            public String getDeveloperName() {
                return null;
            }

        };
    }

    public VisitorContext get() {
        assert visitor != null;
        return visitor;
    }

    /**
     * Clears without any check, and must run before the next set call for the assertions there to
     * pass.
     */
    public void unset() {
        visitor = null;
    }

    public interface VisitorContext {
        org.objectweb.asm.AnnotationVisitor getAnnotationVisitor();
        String getDeveloperName();
    }
}
