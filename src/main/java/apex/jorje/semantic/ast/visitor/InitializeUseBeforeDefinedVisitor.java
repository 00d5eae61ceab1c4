/*
 * Emits bytecode that stores null into the slot of every block local flagged as used before
 * defined; defaultVisit returning true lets traversal reach every nested block.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;

import org.objectweb.asm.Opcodes;

public class InitializeUseBeforeDefinedVisitor extends AstVisitor<EmitScope> {
	private static final InitializeUseBeforeDefinedVisitor INSTANCE = new InitializeUseBeforeDefinedVisitor();

	private InitializeUseBeforeDefinedVisitor() { }

	public static InitializeUseBeforeDefinedVisitor get() {
		return INSTANCE;
	}

	@Override
	public boolean defaultVisit() {
		return true;
	}

	@Override
	public boolean visit(BlockStatement node, EmitScope scope) {
		// This runs on block entry, before the block's children are traversed, so the null stores
		// come before any code emitted for the block's statements.
		node
				.getLocals()
				.all()
				.stream()
				.filter(LocalInfo::isUsedBeforeDefined)
				.forEach(local -> {
					Emitter emitter = scope.getEmitter();
					// Push null and store it into the local's slot
					emitter.emit(Locations.NONE, Opcodes.ACONST_NULL);
					emitter.emitVar(Locations.NONE, Opcodes.ASTORE, local.getPosition(emitter));
				});
		return true;
	}
}
