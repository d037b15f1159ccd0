/*
 * The set and add methods change this vector in place and return it, so calls can be chained.
 */
package ralrarex.android.math.vector;

/** A mutable 3-component float vector. */
public class Vector3
{
	public float x;
	public float y;
	public float z;

	public Vector3 set(Vector3 v)
	{
		return set(v.x, v.y, v.z);
	}

	public Vector3 set(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	/**
	 * a.add(a) doubles a, because every component of v is read before any is written.
	 */
	public Vector3 add(Vector3 v)
	{
		return add(v.x, v.y, v.z);
	}

	public Vector3 add(float x, float y, float z)
	{
		this.x += x;
		this.y += y;
		this.z += z;
		return this;
	}
}
