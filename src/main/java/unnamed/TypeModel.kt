package unnamed

// The small type model that createFlexibleType, mergeTypeProjections, applyTypeQualifier,
// substituteWithNullability and areEquivalentTypes work on.

// Variance of a type parameter or projection.
enum class xp3 {
    INVARIANT,
    IN_VARIANCE,
    OUT_VARIANCE
}

// Type marker.
interface tn1

// Simple-type marker.
interface c13 : tn1

// Base of every type.
abstract class pn1 : tn1

// An unwrapped type: a simple or a flexible one.
abstract class do3 : pn1()

// A simple type.
open class v73 : do3(), c13

// A flexible type, made of its lower and upper bounds.
open class nt0(@JvmField val lowerBound: v73, @JvmField val upperBound: v73) : do3()

// A type that carries an enhancement: E() is the original type, j() the enhancement.
interface dl3 {
    fun E(): do3

    fun j(): pn1
}

// A simple type with its enhancement.
class z73(private val origin: v73, private val enhancement: pn1) : v73(), dl3 {
    override fun E(): do3 = origin

    override fun j(): pn1 = enhancement
}

// A flexible type with its enhancement, keeping the origin's bounds.
class qt0(private val origin: nt0, private val enhancement: pn1) : nt0(origin.lowerBound, origin.upperBound), dl3 {
    override fun E(): do3 = origin

    override fun j(): pn1 = enhancement
}

// A type projection: a() its kind, b() its type, c() whether it is a star projection.
interface sk3 {
    fun a(): xp3

    fun b(): pn1

    fun c(): Boolean
}

// The plain projection of a type.
class qa3(private val type: pn1) : sk3 {
    override fun a(): xp3 = xp3.INVARIANT

    override fun b(): pn1 = type

    override fun c(): Boolean = false
}

// A type parameter; A() is its declared variance.
interface nk3 {
    fun A(): xp3
}

// The storage a lazily computed type keeps its value in.
class sv1(@JvmField val mode: LazyThreadSafetyMode) {
    companion object {
        // Lock-free: concurrent first uses may compute, and the first value stored is kept.
        @JvmField
        val e = sv1(LazyThreadSafetyMode.PUBLICATION)
    }
}

// A type whose underlying type is computed on first use, once.
class rp1(storage: sv1, compute: () -> pn1) : pn1() {
    val type: pn1 by lazy(storage.mode, compute)
}

// A function object; kind 5 gives the type of the projection arg.
class b1(@JvmField val kind: Int, private val arg: Any) : () -> pn1 {
    override fun invoke(): pn1 = (arg as sk3).b()
}

// The constructor of a captured type.
class dq(@JvmField val projection: sk3)

// Type attributes; l is the empty set.
class lj3 private constructor() {
    companion object {
        @JvmField
        val l = lj3()
    }
}

// A captured type.
class aq(
    @JvmField val projection: sk3,
    @JvmField val constructor: dq,
    @JvmField val nullable: Boolean,
    @JvmField val attributes: lj3
) : v73()

// A type substitution.
abstract class vk3

// Substitution by parameter index: b the parameters, c the arguments, d whether captured types
// are approximated.
class x91(@JvmField val b: Array<nk3>, @JvmField val c: Array<sk3>, @JvmField val d: Boolean) : vk3()

// A substitution wrapping another one; kind 0 is capturing.
class eq(@JvmField val delegate: vk3, @JvmField val kind: Int) : vk3()

// The type-system context the caller hands in.
interface ss {
    // Argument count.
    fun c(type: c13): Int

    // Marked nullable.
    fun x0(type: c13): Boolean

    // Whether it is a definitely-not-null type.
    fun G(type: c13): Boolean

    // The type constructor.
    fun B(type: c13): Any

    // Whether two type constructors are equal.
    fun d0(first: Any, second: Any): Boolean

    // Whether two types have identical arguments.
    fun b0(first: c13, second: c13): Boolean

    // The argument at an index.
    fun v0(type: c13, index: Int): sk3

    // Whether an argument is a star projection.
    fun h0(argument: sk3): Boolean

    // An argument's variance.
    fun H(argument: sk3): xp3

    // An argument's type.
    fun N(argument: sk3): tn1

    // The simple form of a type, or null.
    fun n0(type: tn1): c13?

    // The flexible form of a type, or null.
    fun i0(type: tn1): nt0?

    // The lower bound of a flexible type.
    fun t(type: nt0): c13

    // The upper bound of a flexible type.
    fun Z(type: nt0): c13
}

// A module capability.
class ga3(@JvmField val kind: Int, @JvmField val name: String)
