#!/bin/sh
# Dagger's step of the Maven build (process-classes): the processors run over the compiled
# component and modules alone (named as classes), not over the tree's sources, so the tree's own
# *_Factory and *_MembersInjector classes are used as they are and only missing ones are generated;
# javac compiles what it generates into target/classes.
set -e
target="$1"
javac="$2"
classpath="$(cat "$target/compile-classpath.txt")"
out="$target/generated-sources/dagger"
rm -rf "$out"
mkdir -p "$out"
"$javac" -nowarn -source 8 -target 8 \
  -processor dagger.internal.codegen.ComponentProcessor,dagger.android.processor.AndroidProcessor \
  -processorpath "$classpath" \
  -cp "$target/classes:$classpath" \
  -s "$out" -d "$target/classes" \
  com.renmedex.app.di.AppComponent com.renmedex.app.di.AppModule com.renmedex.app.di.ScreenModule
