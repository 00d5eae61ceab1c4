/*
 * Builds the node for a package version reference. The parsed version reference is kept, and
 * getStructuredVersion, called by both validate and emit, turns a written major.minor into a
 * StructuredVersion or returns null for the Request form. validate checks a written version
 * against the defining type's namespace through the access evaluator. emit pushes the namespace
 * text and the version text, or null, and then calls the PACKAGE_VERSION system method.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.VersionRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemEmitMethods;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.services.I18nSupport;

/**
 * Package.Version.Request or Package.Version.x.y: a package version value.
 */
public class PackageVersionExpression extends Expression {
  private final VersionRef version;

  public PackageVersionExpression(AstNode definingNode, Expr.PackageVersionExpr expr) {
    super(definingNode, expr.loc);
    this.version = expr.version;
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    // The node has no children, so the result of visit is not used.
    visitor.visit(this, scope);
    visitor.visitEnd(this, scope);
  }

  /**
   * A structured version must be a version of the referencing type's package.
   */
  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    // The Request form gives null here, skips the check and is always typed.
    StructuredVersion structured = getStructuredVersion();
    if (structured != null
        && !symbols
            .getAccessEvaluator()
            .isValidPackageVersion(getDefiningType().getNamespace(), structured)) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.package.version", structured));
      return;
    }
    // Both forms get the same internal PACKAGE_VERSION type once they pass.
    setType(InternalTypeInfos.PACKAGE_VERSION);
  }

  /**
   * The runtime's version of the type's package: the requested one (null text) or major.minor.
   */
  @Override
  public void emit(Emitter emitter) {
    StructuredVersion structured = getStructuredVersion();
    // The namespace is pushed first and the version second, which is the argument order passed to
    // PACKAGE_VERSION.
    emitter.push(getLoc(), getDefiningType().getNamespace().toString());
    // A written version is passed as its StructuredVersion text. The Request form passes null,
    // which is how it is told apart at runtime.
    emitter.push(getLoc(), structured == null ? null : structured.toString());
    emitter.emit(getLoc(), SystemEmitMethods.PACKAGE_VERSION);
  }

  /**
   * The written major.minor, or null for Package.Version.Request.
   */
  private StructuredVersion getStructuredVersion() {
    // Each call creates a new StructuredVersion, so validate and emit each work on their own
    // instance.
    return version instanceof VersionRef.StructuredVersion written
        ? StructuredVersion.create(written.major, written.minor)
        : null;
  }
}
