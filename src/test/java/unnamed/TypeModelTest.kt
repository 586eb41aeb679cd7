/*
 * Tests AndroidUtils helpers that work on Kotlin reflection's internal type model. Fixture types
 * come from one DefaultBuiltIns instance: String, nullable String, and the type parameters of
 * Collection (out) and Comparable (in). Each test feeds them to one group of helpers and checks
 * result identity with assertSame, so returning an equal copy would fail where the same instance
 * is expected. The fixtures are read-only, so the tests do not depend on their order.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.builtins.DefaultBuiltIns
import kotlin.reflect.jvm.internal.impl.resolve.calls.inference.CapturedType
import kotlin.reflect.jvm.internal.impl.types.DelegatedTypeSubstitution
import kotlin.reflect.jvm.internal.impl.types.FlexibleTypeWithEnhancement
import kotlin.reflect.jvm.internal.impl.types.IndexedParametersSubstitution
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.KotlinTypeFactory
import kotlin.reflect.jvm.internal.impl.types.SimpleTypeWithEnhancement
import kotlin.reflect.jvm.internal.impl.types.StarProjectionImpl
import kotlin.reflect.jvm.internal.impl.types.TypeProjectionImpl
import kotlin.reflect.jvm.internal.impl.types.TypeSubstitution
import kotlin.reflect.jvm.internal.impl.types.Variance
import kotlin.reflect.jvm.internal.impl.types.checker.SimpleClassicTypeSystemContext

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class TypeModelTest {
    private val builtIns = DefaultBuiltIns()
    private val string = builtIns.stringType
    /**
     * Collection declares its parameter with out variance, and Comparable declares its parameter
     * with in variance.
     */
    private val outParam = builtIns.collection.declaredTypeParameters[0]
    private val inParam = builtIns.comparable.declaredTypeParameters[0]
    private val nullableString = string.makeNullableAsSpecified(true)
    private val out = TypeProjectionImpl(Variance.OUT_VARIANCE, string)

    @Test
    fun createFlexibleTypeKeepsOrCapturesProjection() {
        // With a null parameter there is nothing to check the projection against, so the same
        // projection object comes back.
        assertSame(out, AndroidUtils.createFlexibleType(out, null))
        val invariant = TypeProjectionImpl(string)
        // An invariant projection is returned unchanged even against an in parameter.
        assertSame(invariant, AndroidUtils.createFlexibleType(invariant, inParam))
        // Out projection on an out parameter agrees with the declared variance, so the result
        // carries the bare String type.
        assertSame(string, AndroidUtils.createFlexibleType(out, outParam).type)

        val starProjection = StarProjectionImpl(outParam)
        val star = AndroidUtils.createFlexibleType(starProjection, outParam)
        // unwrap strips any wrapper the helper added before comparing with the star projection's
        // own type.
        assertSame(starProjection.type, star.type.unwrap())

        // Out projection against an in parameter conflicts, so the type is captured, and the
        // capture keeps the original projection and stays non-null.
        val captured = AndroidUtils.createFlexibleType(out, inParam).type as CapturedType
        assertSame(out, captured.constructor.projection)
        assertFalse(captured.isMarkedNullable)
    }

    @Test
    fun mergeTypeProjectionsPairsTheShorterListOrWraps() {
        val params = arrayOf(outParam)
        // One parameter but two arguments: the merged result keeps only as many arguments as the
        // shorter list, here 1.
        val merged = AndroidUtils.mergeTypeProjections(IndexedParametersSubstitution(params, arrayOf(out, out), false))
            as IndexedParametersSubstitution
        assertSame(params, merged.parameters)
        assertEquals(1, merged.arguments.size)
        assertSame(string, merged.arguments[0].type)
        assertTrue(merged.approximateContravariantCapturedTypes())

        // EMPTY is not an indexed substitution, so it comes back delegated instead of rebuilt.
        val wrapped = AndroidUtils.mergeTypeProjections(TypeSubstitution.EMPTY)
        assertTrue(wrapped is DelegatedTypeSubstitution && wrapped.approximateContravariantCapturedTypes())
    }

    @Test
    fun applyTypeQualifierWrapsPeelsOrLeaves() {
        val enhancement = builtIns.intType
        // A null enhancement or one identical to the type leaves the input instance untouched.
        assertSame(string, AndroidUtils.applyTypeQualifier(string, null))
        assertSame(string, AndroidUtils.applyTypeQualifier(string, string))

        val simple = AndroidUtils.applyTypeQualifier(string, enhancement) as SimpleTypeWithEnhancement
        assertSame(string, simple.origin)
        assertSame(enhancement, simple.enhancement)
        // Enhancing an already enhanced type replaces the enhancement over the same origin instead
        // of nesting wrappers.
        val peeled = AndroidUtils.applyTypeQualifier(simple, builtIns.nullableAnyType) as SimpleTypeWithEnhancement
        assertSame(string, peeled.origin)

        val flexible = KotlinTypeFactory.flexibleType(string, nullableString)
        val qualified = AndroidUtils.applyTypeQualifier(flexible, enhancement) as FlexibleTypeWithEnhancement
        assertSame(flexible, qualified.origin)

        // The enhancement of the second argument is carried onto the first, while a plain second
        // argument leaves the first as is.
        assertSame(enhancement, (AndroidUtils.substituteWithNullability(string, simple) as SimpleTypeWithEnhancement).enhancement)
        assertSame(string, AndroidUtils.substituteWithNullability(string, enhancement))
    }

    @Test
    fun areEquivalentTypesComparesArgumentsAndBounds() {
        val context = SimpleClassicTypeSystemContext.INSTANCE
        // Builds Array<element> with the given projection variance, invariant by default.
        fun array(element: KotlinType, variance: Variance = Variance.INVARIANT) =
            builtIns.getArrayType(variance, element)
        assertTrue(AndroidUtils.areEquivalentTypes(context, array(string), array(string)))
        assertFalse(AndroidUtils.areEquivalentTypes(context, array(string), array(builtIns.intType)))
        // Same element but different projection variance is enough to make arrays differ.
        assertFalse(AndroidUtils.areEquivalentTypes(context, array(string), array(string, Variance.OUT_VARIANCE)))
        assertFalse(AndroidUtils.areEquivalentTypes(context, array(string), string))
        assertFalse(AndroidUtils.areEquivalentTypes(context, string, builtIns.intType))
        assertFalse(AndroidUtils.areEquivalentTypes(context, string, nullableString))

        val flexible = KotlinTypeFactory.flexibleType(string, nullableString)
        assertTrue(AndroidUtils.areEquivalentTypeRefs(context, flexible, KotlinTypeFactory.flexibleType(string, nullableString)))
        // Flexible types are compared bound by bound, so a different upper bound breaks
        // equivalence.
        assertFalse(AndroidUtils.areEquivalentTypeRefs(context, flexible, KotlinTypeFactory.flexibleType(string, builtIns.nullableAnyType)))
        // A simple type is never equivalent to a flexible one, even when it equals the lower
        // bound.
        assertFalse(AndroidUtils.areEquivalentTypeRefs(context, string, flexible))
    }
}
