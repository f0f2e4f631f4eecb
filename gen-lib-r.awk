# gen-lib-r.awk   usage: awk -v pkg=P -f gen-lib-r.awk merged/R.txt lib/R.txt... > R.java
FNR == NR { k = $2 " " $3; kind[k] = $1; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; next }
{ k = $2 " " $3
  if (!(k in val)) { missing++; next }       # symbol of an older dependency version: not in the app
  if (k in seen) next; seen[k] = 1
  if (!($2 in body)) order[++n] = $2
  body[$2] = body[$2] sprintf("    public static final %s %s = %s;\n", kind[k], $3, val[k]) }
END { printf("package %s;\n\npublic final class R {\n  private R() {}\n", pkg)
  for (i = 1; i <= n; i++) printf("  public static final class %s {\n    private %s() {}\n%s  }\n", order[i], order[i], body[order[i]])
  printf("}\n")
  if (missing) printf("%s: %d symbols of its R.txt are not in the merged R.txt\n", pkg, missing) > "/dev/stderr" }
