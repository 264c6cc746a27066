package DraviNo;

/** Something a column depends on. */
interface Dependency {
}
