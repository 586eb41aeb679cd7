package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class TypeModelTest {
    private class Param(private val variance: xp3) : nk3 {
        override fun A() = variance
    }

    private class Projection(private val kind: xp3, private val type: pn1, private val star: Boolean = false) : sk3 {
        override fun a() = kind
        override fun b() = type
        override fun c() = star
    }

    // A named simple type with arguments, and a type-system context that reads it.
    private class Named(val name: String, val args: List<sk3> = emptyList()) : v73()

    private val context = object : ss {
        override fun c(type: c13) = (type as Named).args.size
        override fun x0(type: c13) = false
        override fun G(type: c13) = false
        override fun B(type: c13): Any = (type as Named).name
        override fun d0(first: Any, second: Any) = first == second
        override fun b0(first: c13, second: c13) = (first as Named).args === (second as Named).args
        override fun v0(type: c13, index: Int) = (type as Named).args[index]
        override fun h0(argument: sk3) = argument.c()
        override fun H(argument: sk3) = argument.a()
        override fun N(argument: sk3): tn1 = argument.b()
        override fun n0(type: tn1) = type as? c13
        override fun i0(type: tn1) = type as? nt0
        override fun t(type: nt0): c13 = type.lowerBound
        override fun Z(type: nt0): c13 = type.upperBound
    }

    private val type = v73()
    private val out = Projection(xp3.OUT_VARIANCE, type)

    @Test
    fun createFlexibleTypeKeepsOrCapturesProjection() {
        assertSame(out, AndroidUtils.createFlexibleType(out, null))
        val invariant = qa3(type)
        assertSame(invariant, AndroidUtils.createFlexibleType(invariant, Param(xp3.OUT_VARIANCE)))
        assertSame(type, AndroidUtils.createFlexibleType(out, Param(xp3.OUT_VARIANCE)).b())

        val star = AndroidUtils.createFlexibleType(Projection(xp3.OUT_VARIANCE, type, true), Param(xp3.OUT_VARIANCE))
        assertSame(type, (star.b() as rp1).type)

        val captured = AndroidUtils.createFlexibleType(out, Param(xp3.IN_VARIANCE)).b() as aq
        assertSame(out, captured.constructor.projection)
        assertFalse(captured.nullable)
    }

    @Test
    fun mergeTypeProjectionsPairsTheShorterListOrWraps() {
        val params = arrayOf<nk3>(Param(xp3.OUT_VARIANCE), Param(xp3.IN_VARIANCE))
        val merged = AndroidUtils.mergeTypeProjections(x91(params, arrayOf(out), false)) as x91
        assertSame(params, merged.b)
        assertEquals(1, merged.c.size)
        assertSame(type, merged.c[0].b())
        assertTrue(merged.d)

        val plain = object : vk3() {}
        val wrapped = AndroidUtils.mergeTypeProjections(plain) as eq
        assertSame(plain, wrapped.delegate)
        assertEquals(0, wrapped.kind)
    }

    @Test
    fun applyTypeQualifierWrapsPeelsOrLeaves() {
        val enhancement = v73()
        assertSame(type, AndroidUtils.applyTypeQualifier(type, null))
        assertSame(type, AndroidUtils.applyTypeQualifier(type, type))

        val simple = AndroidUtils.applyTypeQualifier(type, enhancement) as z73
        assertSame(type, simple.E())
        assertSame(enhancement, simple.j())
        val peeled = AndroidUtils.applyTypeQualifier(simple, v73()) as z73
        assertSame(type, peeled.E())

        val flexible = nt0(v73(), v73())
        val qualified = AndroidUtils.applyTypeQualifier(flexible, enhancement) as qt0
        assertSame(flexible, qualified.E())
        assertSame(flexible.upperBound, qualified.upperBound)

        assertThrows(NoWhenBranchMatchedException::class.java) {
            AndroidUtils.applyTypeQualifier(object : do3() {}, enhancement)
        }

        assertSame(enhancement, (AndroidUtils.substituteWithNullability(type, simple) as z73).j())
        assertSame(type, AndroidUtils.substituteWithNullability(type, v73()))
    }

    @Test
    fun areEquivalentTypesComparesArgumentsAndBounds() {
        fun arg(name: String, star: Boolean = false) = Projection(xp3.INVARIANT, Named(name), star)
        assertTrue(AndroidUtils.areEquivalentTypes(context, Named("A", listOf(arg("B"))), Named("A", listOf(arg("B")))))
        assertFalse(AndroidUtils.areEquivalentTypes(context, Named("A", listOf(arg("B"))), Named("A", listOf(arg("C")))))
        assertFalse(AndroidUtils.areEquivalentTypes(context, Named("A", listOf(arg("B"))), Named("A")))
        assertFalse(AndroidUtils.areEquivalentTypes(context, Named("A"), Named("B")))
        assertTrue(AndroidUtils.areEquivalentTypes(context, Named("A", listOf(arg("B", true))), Named("A", listOf(arg("C", true)))))

        assertTrue(AndroidUtils.areEquivalentTypeRefs(context, nt0(Named("L"), Named("U")), nt0(Named("L"), Named("U"))))
        assertFalse(AndroidUtils.areEquivalentTypeRefs(context, nt0(Named("L"), Named("U")), nt0(Named("L"), Named("V"))))
        assertFalse(AndroidUtils.areEquivalentTypeRefs(context, Named("L"), nt0(Named("L"), Named("U"))))
    }
}
